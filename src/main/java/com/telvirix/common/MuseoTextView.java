/*
 * One typeface from the Museo300-Regular.otf asset is loaded by the first instance into a static
 * field, shared by all instances and applied again each time text is set.
 */
package com.telvirix.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MuseoTextView extends TextView {

	static  Typeface m_typeface=null;

	String style = "Museo300-Regular.otf";

	public MuseoTextView(Context context) {
		super(context);
		if(m_typeface==null){
			m_typeface = Typeface.createFromAsset(getContext().getAssets(), style);
		}

	}

	public MuseoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(m_typeface==null){
			m_typeface = Typeface.createFromAsset(getContext().getAssets(), style);
		}
	}

	public MuseoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if(m_typeface==null){
			m_typeface = Typeface.createFromAsset(getContext().getAssets(), style);
		}
	}



	@Override
	public void setText(CharSequence text, BufferType type) {
		// The TextView constructor can call setText before the font is loaded here, so the check
		// lets that early call pass without a typeface.
		if(m_typeface !=null)
			this.setTypeface(m_typeface);
		super.setText(text, type);
	}
}
