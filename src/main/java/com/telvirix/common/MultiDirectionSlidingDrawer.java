package com.telvirix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer that opens upward over the screen. Its first child is the handle and its second the
 * content. Closed, only the handle shows, at the bottom edge; open, the handle sits at the top and
 * the content fills the rest. Tapping the handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	/**
	 * Called each time the drawer has opened.
	 */
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	private View mHandle;
	private View mContent;
	private boolean mExpanded = false;
	private OnDrawerOpenListener mOnDrawerOpenListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void close() {
		mExpanded = false;
		mContent.setVisibility(GONE);
		requestLayout();
	}

	private void open() {
		mExpanded = true;
		mContent.setVisibility(VISIBLE);
		requestLayout();
		if (mOnDrawerOpenListener != null)
			mOnDrawerOpenListener.onDrawerOpened();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpanded)
					close();
				else
					open();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// The content takes the whole height below the handle
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - mHandle.getMeasuredHeight(), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int handleHeight = mHandle.getMeasuredHeight();
		int handleTop = mExpanded ? 0 : b - t - handleHeight;
		mHandle.layout(0, handleTop, mHandle.getMeasuredWidth(), handleTop + handleHeight);
		mContent.layout(0, handleHeight, mContent.getMeasuredWidth(), handleHeight + mContent.getMeasuredHeight());
	}
}
