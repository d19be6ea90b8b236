/*
 * Abstract base for a tab that holds the owning activity and a string tag, both fixed at
 * construction. Subclasses supply the icon, text, underlying tab object, listener and fragment.
 * The setters return the tab so calls can be chained. TabHelper.newTab chooses which concrete
 * subclass to create.
 */
package com.telvirix.tab;

import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/***
 * Abstract interface that represents either an ActionBar tab or a fallback tab substitute.
 */
public abstract class CompatTab {
    final SherlockFragmentActivity mActivity;
    final String mTag;

    // Protected constructor
    protected CompatTab(SherlockFragmentActivity activity, String tag) {
        mActivity = activity;
        mTag = tag;
    }

    // Getters
    public String getTag() { return mTag; }
    public abstract Drawable getIcon();
    public abstract CharSequence getText();
    public abstract Object getTab();
    public abstract CompatTabListener getCallback();
    public abstract SherlockFragment getFragment();

    // Fluent setters
    public abstract CompatTab setIcon(int resId);
    public abstract CompatTab setText(int resId);
    public abstract CompatTab setTabListener(CompatTabListener listener);
    public abstract CompatTab setFragment(SherlockFragment fragment);
}
