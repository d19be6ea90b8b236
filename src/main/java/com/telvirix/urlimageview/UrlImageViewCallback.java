/*
 * Receives the image view, the loaded drawable, its URL and whether the cache supplied it.
 */
package com.telvirix.urlimageview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface UrlImageViewCallback {
	public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache);
}
