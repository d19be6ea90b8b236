/*
 * Base for the app's screens: onCreate sets up a shared progress dialog, styles the action bar and
 * opens the default shared preferences with an editor. Subclasses can use m_pd, action, settings
 * and editor only after calling super.onCreate. It also offers helpers for loading a page in a
 * WebView with progress feedback and for scheduling a NotificationService alarm per calendar
 * entry. Further helpers read or delete an image file on external storage and check a stored
 * login.
 */
package app.tga;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telvirix.common.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends SherlockActivity {

	SharedPreferences settings;
	SharedPreferences.Editor editor;

	ProgressDialog m_pd = null;
	ActionBar action = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_pd = new ProgressDialog(this);
		m_pd.setMessage("Please wait...");
		action = getSupportActionBar();
		
		action.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5BA3E3")));
		action.setIcon(R.drawable.ic_launcher);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Plain showProgress makes the dialog cancelable by the back key; showProgress(false) blocks
	 * that.
	 */
	protected void showProgress() {
		if (m_pd != null) {
			m_pd.setCancelable(true);
			m_pd.show();
		}
	}

	protected void showProgress(boolean option) {
		if (m_pd != null) {
			m_pd.setCancelable(option);
			m_pd.show();
		}
	}

	/**
	 * The new message stays on m_pd for every later show, since nothing here resets it.
	 */
	protected void showProgress(String message) {
		if (m_pd != null) {
			m_pd.setMessage(message);
			m_pd.show();
		}
	}

	protected void hideProgress() {
		if (m_pd != null) {
			m_pd.dismiss();
		}
	}

	/* Load Web view information Starts. */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebView(WebView webview, String url) {
		webview.getSettings().setJavaScriptEnabled(true);
		// Progress is shown when each page starts and hidden when it finishes, so link navigations
		// also get the dialog.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Utils.LogInfo("Started : " + view.getUrl());
				hideProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Utils.LogInfo(view.getUrl());
				
			}
		});
		webview.loadUrl(url.trim()); // Loaded after all settings and clients are set.
	}
	/* Load Web view information Ends. */

	/**
	 * Schedules NotificationService to run at the given date.
	 */
	public void startAlarm(Date date, long cal_id) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar theCal = Calendar.getInstance();
		theCal.setTime(date);
		// This is the absolute wall-clock time in epoch milliseconds, as AlarmManager.RTC expects;
		// RTC does not wake a sleeping device, so the alarm fires at the next wake after that
		// time.
		long timeRemaining = theCal.getTimeInMillis();

		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("cal_id", cal_id);
		// The entry's id is the request code, since extras are not part of the match: each entry
		// keeps its own alarm, and a new alarm for the same entry replaces its pending one.
		PendingIntent pendingIntent = PendingIntent.getService(this,
				(int) cal_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC, timeRemaining, pendingIntent);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	public Drawable getImage() {
		File file = new File(Environment.getExternalStorageDirectory() + "/coursecart.png");
		Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
		Drawable d= new BitmapDrawable(getResources(), b);
		
		// decodeFile returns null when the file is missing or cannot be decoded, and the caller
		// then gets null instead of an empty drawable.
		if(b==null)
		{
			d = null;
		}
		return d;
	}
	
	public boolean DeleteIcon()
	{
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/coursecart.png");
		f = new File(f.toString());
		// False when the file does not exist or cannot be removed.
		boolean result =f.delete();
		return result;
	}
	
	public boolean isLogin() {
		String username = settings.getString("username", "");
		// loginTime is an expiry instant: a missing key defaults to 1, which is long past, so
		// login needs a non-empty username and a stored time later than now; a time 5000 ms ahead
		// counts, 1 does not.
		long time = settings.getLong("loginTime", 1);
		if (username.length() > 0 && time > System.currentTimeMillis())
			return true;
		return false;
	}
}
