package com.telvirix.tab;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * CompatTab for devices before Honeycomb; like TabHelperEclair it uses ActionBarSherlock's action
 * bar tab, as on Honeycomb.
 */
public class CompatTabEclair extends CompatTabHoneycomb {

    protected CompatTabEclair(SherlockFragmentActivity activity, String tag) {
        super(activity, tag);
    }
}
