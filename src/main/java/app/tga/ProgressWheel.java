package app.tga;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning progress wheel: a quarter arc that turns around a grey rim. The screens step it from a
 * background thread with incrementProgress, so it redraws through postInvalidate.
 */
public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	/**
	 * Angle of the arc in degrees, 0 to 359; written by the stepping thread, read in onDraw.
	 */
	private volatile int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 6 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(stroke);
		rimPaint.setColor(0xFFDDDDDD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(stroke);
		barPaint.setColor(0xFF5BA3E3);
	}

	/**
	 * Turns the arc on by the given number of degrees. Safe to call off the UI thread.
	 */
	public void incrementProgress(int degrees) {
		progress = (progress + degrees) % 360;
		postInvalidate();
	}

	/**
	 * Puts the arc back at the top.
	 */
	public void resetCount() {
		progress = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half the stroke so the rim is not clipped at the view edges
		float inset = rimPaint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, progress - 90, 90, false, barPaint);
	}
}
