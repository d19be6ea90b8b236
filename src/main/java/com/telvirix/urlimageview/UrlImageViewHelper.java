package com.telvirix.urlimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.telvirix.common.Utils;

import java.io.File;
import java.util.WeakHashMap;

/**
 * Shows an image from a URL in an ImageView. Images are kept in memory (soft references) and as
 * files in the app's cache folder, named after the URL's hash, until the cache duration has passed.
 */
public class UrlImageViewHelper {

	/** Cache duration of the overload without one: three days. */
	public static final long CACHE_DURATION_THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

	private static SoftReferenceHashTable<String, Bitmap> mMemoryCache = new SoftReferenceHashTable<String, Bitmap>();
	/** The URL each view waits for, so a recycled list row does not get an older row's image. */
	private static WeakHashMap<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

	public static void setUrlDrawable(ImageView v, String url, UrlImageViewCallback cb) {
		setUrlDrawable(v, url, null, CACHE_DURATION_THREE_DAYS, cb);
	}

	/**
	 * Call from the UI thread. A memory hit is set at once; otherwise defaultDrawable shows while
	 * the image is read from the file cache or downloaded in the background, and stays on failure.
	 * The drawable is set on the view before cb (may be null) runs on the UI thread, with
	 * loadedDrawable null after a failure.
	 */
	public static void setUrlDrawable(final ImageView v, final String url, final Drawable defaultDrawable,
			final long cacheDurationMs, final UrlImageViewCallback cb) {
		final String key = String.valueOf(url);
		Bitmap cached = mMemoryCache.get(key);
		if (cached != null) {
			mPending.remove(v);
			Drawable d = new BitmapDrawable(v.getResources(), cached);
			v.setImageDrawable(d);
			if (cb != null) {
				cb.onLoaded(v, d, url, true);
			}
			return;
		}

		v.setImageDrawable(defaultDrawable);
		mPending.put(v, key);
		final File file = new File(v.getContext().getCacheDir(), key.hashCode() + ".urlimage");

		new AsyncTask<Void, Void, Bitmap>() {
			boolean fromCache;

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					fromCache = file.exists() && System.currentTimeMillis() - file.lastModified() < cacheDurationMs;
					if (!fromCache) {
						Utils.downloadFile(url, file);
					}
					Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (b == null) {
						// not an image: drop it so the next call downloads again
						file.delete();
					}
					return b;
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The view was given another URL meanwhile.
				if (!key.equals(mPending.get(v))) {
					return;
				}
				mPending.remove(v);
				Drawable d = null;
				if (bitmap != null) {
					mMemoryCache.put(key, bitmap);
					d = new BitmapDrawable(v.getResources(), bitmap);
					v.setImageDrawable(d);
				}
				if (cb != null) {
					cb.onLoaded(v, d, url, fromCache);
				}
			}
		}.execute();
	}
}
