package com.telvirix.common;

import android.os.AsyncTask;
import android.os.Environment;

import com.velvobex.model.ModelDelegates;

import java.io.File;

/**
 * Downloads the class logo to coursecart.png on external storage. BaseActivity.getImage() shows
 * that file in the action bar and DeleteIcon() removes it on logout.
 */
public class ActionBarIcon {

	private static volatile ActionBarIcon _instance = null;

	private ActionBarIcon() {
	}

	public static ActionBarIcon Instance() {
		if (_instance == null) {
			synchronized (ActionBarIcon.class) {
				if (_instance == null) {
					_instance = new ActionBarIcon();
				}
			}
		}
		return _instance;
	}

	/**
	 * The download runs in the background. The callback then runs on the UI thread:
	 * LoginDidSuccess once the file is written, LoginFailedWithError for a missing URL or any
	 * failure. Must be called from the UI thread.
	 */
	public void DownLoad(final String url, final ModelDelegates.LoginDelegate callback) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Utils.downloadFile(url, new File(Environment.getExternalStorageDirectory() + "/coursecart.png"));
					return true;
				} catch (Exception e) {
					Utils.LogException(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (ok) {
					callback.LoginDidSuccess();
				} else {
					callback.LoginFailedWithError("The class icon could not be downloaded.");
				}
			}
		}.execute();
	}
}
