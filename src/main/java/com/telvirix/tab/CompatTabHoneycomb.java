/*
 * Wraps one ActionBarSherlock action bar tab behind the CompatTab interface. The icon and text
 * setters write straight through to the wrapped tab, while the listener and fragment are only held
 * here. Setting a listener registers this object as the wrapped tab's own listener, so each
 * select, unselect and reselect event is forwarded to the stored CompatTabListener with this
 * CompatTab in its place. Events reach this object only after setTabListener has run.
 */
package com.telvirix.tab;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * CompatTab backed by an action bar tab. The tab's events are passed on to the CompatTabListener
 * with this CompatTab in place of the action bar tab.
 */
public class CompatTabHoneycomb extends CompatTab implements ActionBar.TabListener {

    /**
     * Created once per CompatTab from the activity's support action bar; getTab hands it out as a
     * plain Object, which TabHelperHoneycomb casts back to ActionBar.Tab when adding it to the
     * bar.
     */
    final ActionBar.Tab mTab;
    CompatTabListener mCallback;
    /**
     * Held only for callers of getFragment; nothing in this class attaches or shows it.
     */
    SherlockFragment mFragment;

    protected CompatTabHoneycomb(SherlockFragmentActivity activity, String tag) {
        super(activity, tag);
        // The activity's support action bar must already exist here, since newTab is called on it
        // during construction.
        mTab = activity.getSupportActionBar().newTab();
    }

    @Override
    public Drawable getIcon() {
        return mTab.getIcon();
    }

    @Override
    public CharSequence getText() {
        return mTab.getText();
    }

    @Override
    public Object getTab() {
        return mTab;
    }

    @Override
    public CompatTabListener getCallback() {
        return mCallback;
    }

    @Override
    public SherlockFragment getFragment() {
        return mFragment;
    }

    @Override
    public CompatTab setIcon(int resId) {
        mTab.setIcon(resId);
        // Returns this so setters can be chained while building a tab.
        return this;
    }

    @Override
    public CompatTab setText(int resId) {
        mTab.setText(resId);
        return this;
    }

    @Override
    public CompatTab setTabListener(CompatTabListener listener) {
        mCallback = listener;
        // Registers this object, not listener, so that every event first passes through the
        // forwarding methods below, which hand the listener this CompatTab instead of the raw
        // action bar tab.
        mTab.setTabListener(this);
        return this;
    }

    @Override
    public CompatTab setFragment(SherlockFragment fragment) {
        mFragment = fragment;
        return this;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The transaction is passed on unchanged, so the listener acts within the same transaction
        // the action bar opened for the switch.
        mCallback.onTabSelected(this, ft);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mCallback.onTabUnselected(this, ft);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mCallback.onTabReselected(this, ft);
    }
}
