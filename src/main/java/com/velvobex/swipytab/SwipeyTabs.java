package com.velvobex.swipytab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Strip holding the titles of swipeable tabs; a SwipeyTabsAdapter supplies them.
 */
public class SwipeyTabs extends LinearLayout {

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
