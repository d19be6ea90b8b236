package com.telvirix.tab;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * TabHelper that puts the tabs in the action bar in tab navigation mode, and keeps the selected
 * tab across a restart.
 */
public class TabHelperHoneycomb extends TabHelper {

    static final String STATE_TAB = "tab";

    protected TabHelperHoneycomb(SherlockFragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void setUp() {
        mActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    @Override
    public void addTab(CompatTab tab) {
        mActivity.getSupportActionBar().addTab((ActionBar.Tab) tab.getTab());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_TAB, mActivity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mActivity.getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_TAB));
    }
}
