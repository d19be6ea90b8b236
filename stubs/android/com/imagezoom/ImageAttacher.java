/*
 * Stand-in for the "imagezoom" library's ImageAttacher (a PhotoView-style zoom helper). The library
 * is not published in any Maven repository, so this small working replacement holds only the
 * members the app calls.
 */
package com.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Makes an ImageView zoomable: a pinch scales the image between MIN_ZOOM and MAX_ZOOM times its
 * fitted size, a drag moves it, and a tap on the image is reported as a fraction of its width and
 * height.
 */
public class ImageAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Zoom limits relative to the fitted image; static, so shared by every attacher.
	 */
	public static float MIN_ZOOM = 1.0f;
	public static float MAX_ZOOM = 3.0f;

	public interface OnMatrixChangedListener {
		/**
		 * rect is where the image now lies in the view.
		 */
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		/**
		 * x and y are from 0 to 1 across the image.
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	/**
	 * The base matrix fits the drawable into the view; the user's zoom and pan are kept in the
	 * supplementary matrix applied on top.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnMatrixChangedListener mMatrixListener;
	private OnPhotoTapListener mPhotoTapListener;

	public ImageAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		// Refits whenever the view is laid out, e.g. after its size changes
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		Context context = imageView.getContext();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float[] values = new float[9];
				mSuppMatrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];
				float factor = Math.max(MIN_ZOOM / scale, Math.min(MAX_ZOOM / scale, detector.getScaleFactor()));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY()))
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				return true;
			}
		});
		update();
	}

	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onGlobalLayout() {
		update();
	}

	/**
	 * Fits the drawable into the view by the scale type, then reapplies the user's zoom.
	 */
	private void update() {
		Drawable d = mImageView.getDrawable();
		if (d == null)
			return;
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
		Matrix.ScaleToFit fit = mScaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
				: mScaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
				: mScaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
		mBaseMatrix.setRectToRect(src, dst, fit);
		apply();
	}

	/**
	 * Keeps the image in view, shows it and tells the matrix listener.
	 */
	private void apply() {
		RectF rect = getDisplayRect();
		if (rect == null)
			return;
		mSuppMatrix.postTranslate(shift(rect.left, rect.right, mImageView.getWidth()),
				shift(rect.top, rect.bottom, mImageView.getHeight()));
		rect = getDisplayRect();
		mImageView.setImageMatrix(mDrawMatrix);
		if (mMatrixListener != null)
			mMatrixListener.onMatrixChanged(rect);
	}

	/**
	 * Move along one axis that brings the image back: an image larger than the view must cover it,
	 * a smaller one must stay inside it.
	 */
	private static float shift(float start, float end, float size) {
		if (end - start > size)
			return start > 0 ? -start : end < size ? size - end : 0;
		return start < 0 ? -start : end > size ? size - end : 0;
	}

	/**
	 * Where the drawable lies in the view under the current matrices; null without a drawable.
	 */
	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null)
			return null;
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}
}
