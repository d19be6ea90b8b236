/*
 * Stand-in for HoloEverywhere's org.holoeverywhere.app.AlertDialog. HoloEverywhere (a Holo-theme
 * backport) is not served by any public Maven repository any more, so this hands on to Android's
 * own AlertDialog. It wraps rather than subclasses: Android's Builder.create() can only make
 * Android's AlertDialog, while the app assigns the result to this type.
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog holding an Android AlertDialog; only the calls the app makes are passed on.
 */
public class AlertDialog {

	private final android.app.AlertDialog mDialog;

	AlertDialog(android.app.AlertDialog dialog) {
		mDialog = dialog;
	}

	public void setTitle(CharSequence title) {
		mDialog.setTitle(title);
	}

	public void show() {
		mDialog.show();
	}

	/**
	 * Builder passing each setting to an Android AlertDialog.Builder.
	 */
	public static class Builder {

		private final android.app.AlertDialog.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setIcon(int iconId) {
			mBuilder.setIcon(iconId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mBuilder.setMessage(message);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mBuilder.setCancelable(cancelable);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mBuilder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mBuilder.setNegativeButton(text, listener);
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mBuilder.setItems(items, listener);
			return this;
		}

		public AlertDialog create() {
			return new AlertDialog(mBuilder.create());
		}

		public void show() {
			create().show();
		}
	}
}
