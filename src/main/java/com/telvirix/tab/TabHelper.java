/*
 * Chooses between Honeycomb-and-later and older implementations by the running Android version.
 * createInstance and newTab apply the same SDK check, so a helper and the tabs it creates come
 * from the same side. Subclasses implement setup, saving and restoring state, and adding tabs.
 */
package com.telvirix.tab;

import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/***
 * Provide an adapter between the native ActionBar API and the ActionBarSherlock implementation of
 * the ActionBar API.
 */
public abstract class TabHelper {
    protected SherlockFragmentActivity mActivity;

    protected TabHelper(SherlockFragmentActivity activity) {
        mActivity = activity;
    }

    public static TabHelper createInstance(SherlockFragmentActivity activity) {
        // API level 11 (Honeycomb) or higher gets the Honeycomb helper; anything lower gets the
        // Eclair one.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new TabHelperHoneycomb(activity)
                : new TabHelperEclair(activity);
    }

    protected abstract void setUp();
    protected abstract void onSaveInstanceState(Bundle outState);
    protected abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void addTab(CompatTab tab);

    public CompatTab newTab(String tag) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? new CompatTabHoneycomb(mActivity, tag)
                : new CompatTabEclair(mActivity, tag);
    }
}
