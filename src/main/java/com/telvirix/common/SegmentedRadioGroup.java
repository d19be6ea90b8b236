package com.telvirix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Radio group shown as a segmented switch (score / time on the graph screens). It is inflated from
 * XML and behaves as a plain RadioGroup.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
