package com.velvobex.swipytab;

import android.widget.TextView;

/**
 * Supplies SwipeyTabs with the tab count and a TextView for each position.
 */
public interface SwipeyTabsAdapter
{
  public abstract TextView getTab(int position, SwipeyTabs tabs);
  public abstract int getCount();
}
