package com.telvirix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.imagezoom.ImageAttacher;

/**
 * Content of the image zoom popup: the bitmap fitted into the popup, zoomable with a pinch, and a
 * close button in the top right corner that asks the delegate to close the popup.
 */
public class ImagePopupView extends FrameLayout {

	/**
	 * Told when the user taps close; the owner then dismisses its PopupWindow.
	 */
	public interface ImagePopUpDelegate {
		void CancelPopup();
	}

	public ImagePopupView(Context ctx, Bitmap bitmap, final ImagePopUpDelegate delegate) {
		super(ctx);
		// A PopupWindow built from a view alone has no background of its own
		setBackgroundColor(Color.WHITE);

		ImageView image = new ImageView(ctx);
		image.setImageBitmap(bitmap);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		new ImageAttacher(image);

		ImageButton close = new ImageButton(ctx);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.CancelPopup();
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
