package com.telvirix.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose web links can be tapped and open in the browser. Links from HTML anchors are kept;
 * plain web addresses are turned into links.
 */
public class LinkifiedTextView extends TextView {

	public LinkifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		Spannable s = new SpannableString(text);
		// Linkify removes existing links, so plain addresses are linked only when the text has none
		if (s.getSpans(0, s.length(), URLSpan.class).length == 0)
			Linkify.addLinks(s, Linkify.WEB_URLS);
		super.setText(s, BufferType.SPANNABLE);
	}
}
