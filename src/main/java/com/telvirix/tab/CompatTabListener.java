package com.telvirix.tab;

import android.support.v4.app.FragmentTransaction;

/***
 * Interface implemented by classes wanting to handle interesting events in the lifecycle of a tab.
 */
public interface CompatTabListener {
    void onTabSelected(CompatTab tab, FragmentTransaction ft);
    void onTabUnselected(CompatTab tab, FragmentTransaction ft);
    /**
     * Called when the tab that is already selected is chosen again.
     */
    void onTabReselected(CompatTab tab, FragmentTransaction ft);
}
