package com.telvirix.tab;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * TabHelper for devices before Honeycomb. ActionBarSherlock draws the action bar there too, so its
 * tabs serve as they do on Honeycomb.
 */
public class TabHelperEclair extends TabHelperHoneycomb {

    protected TabHelperEclair(SherlockFragmentActivity activity) {
        super(activity);
    }
}
