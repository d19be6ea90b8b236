package com.telvirix.tab;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the tabbed screens. The screens build their action bar tabs themselves, so this adds
 * nothing to SherlockFragmentActivity.
 */
public abstract class TabCompatActivity extends SherlockFragmentActivity {
}
