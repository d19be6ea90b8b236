/*
 * Supplies SwipeyTabs with a tab count and one TextView per position.
 */
package com.velvobex.swipytab;

import android.widget.TextView;

public interface SwipeyTabsAdapter
{
  public TextView getTab(int position, SwipeyTabs tabs);
  public int getCount();
}
