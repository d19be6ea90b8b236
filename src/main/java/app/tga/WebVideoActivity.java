/*
 * Plays the video link given in the launching intent's "url" extra, choosing one of three routes
 * in onCreate. Links containing the host string tested there are shown in the WebView through the
 * vemioUrl page. Above API 8 the link plays in the VideoView while a background thread turns the
 * progress wheel. Otherwise the link goes to an external player package, or the user is offered
 * that package's store page. The progress thread and two handlers share progresscount, running and
 * progressThread: mHandler2 removes the wheel once the video is prepared, and mHandler1 changes
 * the waiting text if preparation runs long.
 */
package app.tga;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvirix.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;

public class WebVideoActivity extends BaseActivity {
	/**
	 * Set from the "url" extra and left empty when the extra is missing; an empty link reaches
	 * setVideoPath("") on newer devices and does nothing on the external-player route.
	 */
	String link = "";
	public static final String MXVP_PLAYBACK_CLASS = "com.mxtech.videoplayer.ad.ActivityScreen";
	public static final String MXVP_PRO_PLAYBACK_CLASS = "com.mxtech.videoplayer.ActivityScreen";
	public static final String MXVP_PRO = "com.mxtech.videoplayer.pro";
	/**
	 * Extra keys passed to the external player; onCreate sets decode mode, return-result and
	 * headers on its intent.
	 */
	public static final String EXTRA_DECODE_MODE = "decode_mode";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_HEADERS = "headers";
	public static final String MXVP = "com.mxtech.videoplayer.ad";

	public static final String TAG = "mxvp.intent.test";
	public static final String RESULT_VIEW = "com.mxtech.intent.result.VIEW";

	public static final String EXTRA_VIDEO_LIST = "video_list";

	public static final String EXTRA_SUBTITLES_ENABLE = "subs.enable";

	public static final String EXTRA_SUBTITLES = "subs";

	public static final String EXTRA_RETURN_RESULT = "return_result";
	WebView webView;
	VideoView videoView;
	MediaController mc;
	String streamingurl = "";
	ProgressWheel progress;
	RelativeLayout rlProgress;
	/**
	 * True only when the caller passed isFromFeed; it makes back navigation use the default
	 * behaviour instead of opening TabVideoNoteActivity.
	 */
	boolean isFromFeed = false;
	Thread progressThread;
	Runnable progressRunnable;
	/**
	 * onCreate replaces the "###" marker with the link before loading this page into the WebView.
	 */
	String vemioUrl = "https://videos.example/play-video.php?api_key=YOUR_API_KEY&video_url=###";
	/**
	 * Steps taken by the progress thread; reset to 0 before each start and again by mHandler2.
	 */
	int progresscount = 0;
	/**
	 * True while the progress loop runs, so onCreate does not start a second progress thread.
	 */
	boolean running;
	TextView txtMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play_video);
		action.hide();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("url"))
				link = b.getString("url");
			if (b.containsKey("isFromFeed"))
				isFromFeed = b.getBoolean("isFromFeed");
		}
		
		webView = (WebView) findViewById(R.id.webview_video);
		videoView = (VideoView) findViewById(R.id.video);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		progress = (ProgressWheel) findViewById(R.id.progressBar);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage.setText("Your video will begin shortly. Kindly wait for few seconds.");
		rlProgress.setVisibility(View.GONE);
	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);  
	    webView.getSettings().setLoadWithOverviewMode(true);  
	    webView.getSettings().setUseWideViewPort(true);
	    
	    // Advances the progress wheel while the video is being prepared
	    progressRunnable = new Runnable() {
	
	    	@Override
	    	public void run() {	    	
	    		running = true;
	    		// Runs 361 steps of 30 units each with a 108 ms sleep between them, so the loop
	    		// ends after about 39 seconds (361 × 108 = 38 988 ms).
	    		while(progresscount < 361){
	    			progress.incrementProgress(30);
	    			progresscount++;
	    			try {
						Thread.sleep(108);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    		// Reached once the loop completes; the message goes through mHandler1 so the text
	    		// change runs on the UI thread, the only thread that may touch views.
	    		if(progresscount>=360){
	    			mHandler1.sendEmptyMessage(0);
	        	}
	    		running = false;
	    	
	    	}
	    };
	    
	    // Links to the host play inside the WebView page; all other links go to the VideoView or
	    // to the external player.
	    if(link.contains("vimeo.com")){
	    	webView.setVisibility(View.VISIBLE);
	    	videoView.setVisibility(View.GONE);
	    	vemioUrl = vemioUrl.replace("###",link);
			// Below API 8 plugins are switched on with the boolean setter, and from API 8 on with
			// setPluginState.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
		    	webView.getSettings().setPluginsEnabled(true);
				
			} else {
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			}
			webView.setWebChromeClient(new WebChromeClient() {
	
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					webView.loadUrl((vemioUrl));
					return false;
				}
	
			});
	    	webView.loadUrl(vemioUrl);
	    }else{
			// Above API 8 (Froyo) the built-in VideoView plays the link; at API 8 and below the
			// external player is used.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){	
				webView.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				mc = new MediaController(this);
				// Shows the overlay and starts a fresh progress thread with the counter and wheel
				// reset, unless a loop is already running.
				if(!running){
					rlProgress.setVisibility(View.VISIBLE);
					progresscount = 0;
					progress.resetCount();
					progressThread = new Thread(progressRunnable);
					progressThread.start();
				}
				mc.setAnchorView(videoView);
				mc.setMediaPlayer(videoView);
				videoView.setMediaController(mc);
				
				videoView.setVideoPath(link);
				// When preparation ends, mHandler2 removes the wheel before playback starts.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mHandler2.sendEmptyMessage(0);
						videoView.start();
	
					}
				});
			}else{
	
					String url = link;
					// A link of 0 or 1 characters does nothing on this route.
					if (url.length() > 1) {
						if (appInstalledOrNot(MXVP)) {
							Uri videoUri = Uri.parse(url);
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(videoUri, "application/*");
	
							// Decode mode
							byte mode = 2;
							i.putExtra(EXTRA_DECODE_MODE, mode);
	
							// Return the result instead
							boolean result = true;
							i.putExtra(EXTRA_RETURN_RESULT, result);
	
							// General request header
							String[] headers = {"Referer","https://www.app.example/","Extra-Header", "911"};
							i.putExtra(EXTRA_HEADERS, headers);
	
							try {
								i.setPackage(MXVP);
								i.setClassName(MXVP, MXVP_PLAYBACK_CLASS);
								// Request code 1010 is matched in onActivityResult, which closes
								// this screen when the player returns. The return here skips the
								// tracker calls at the end of onCreate.
								startActivityForResult(i, 1010);
								return;
							} catch (ActivityNotFoundException e) {
	
							}
	
						} else {
							// "Yes" opens the package's store page and finishes; "No" just
							// finishes.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(
									"To play this video you need to install MX Player. Would you like to install it?")
									.setIcon(R.drawable.icon);
							builder.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("market://details?id="
															+ MXVP));
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
													| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
											startActivity(intent);
											finish();
										}
									});
							builder.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
											
										}
									});

							builder.show();

						}
			
					}
				}
			
	    }

		// Tracker start and event run on every route except a successful external-player launch.
		Utils.StartTracker(this);
		Utils.CreateEvent(this, "Video", "Play Video", link);
	}
	/**
	 * Created during construction, so its messages run on the main thread. It stops the progress
	 * thread (stop below API 14, interrupt otherwise), resets the counter and wheel, and hides the
	 * overlay. Setting progressThread to null also makes any later mHandler1 message do nothing.
	 */
	public Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressThread != null) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					progressThread.stop();
				else
					progressThread.interrupt();
				progresscount = 0;
				progress.resetCount();
				rlProgress.setVisibility(View.GONE);
				progressThread = null;
			}
		}
	};
	public Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null progressThread means the video is already prepared, so the waiting text is
			// left unchanged.
			if (progressThread != null) { 
				txtMessage.setText("Sorry its taking a bit longer. Video should begin shortly.");
			}
		}
	};
	@Override
	protected void onStop(){
		super.onStop();
		Utils.StopTracker(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1010 is the request code of the external-player launch; this screen closes when the
		// player returns.
		if (requestCode == 1010) {
			finish();
		}
	}

	/**
	 * Returns true when the package manager finds the package by name, and false when it throws
	 * NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Drops the thread and runnable references; the thread object itself is not stopped here.
	    progressThread = null;
	    progressRunnable = null;
	}
	/**
	 * Returns a local path unchanged. For a network URL it copies the whole response into a new
	 * temp file and returns that file's path.
	 */
	private String getDataSource(String path) throws IOException {
		if (!URLUtil.isNetworkUrl(path)) {
			return path;
		} else {
			URL url = new URL(path);
			url.sameFile(url);
			URLConnection cn = url.openConnection();
			cn.connect();
			InputStream stream = cn.getInputStream();
			if (stream == null)
				throw new RuntimeException("stream is null");
			// A random UUID name avoids clashes between downloads; deleteOnExit removes the file
			// when the process ends.
			File temp = File.createTempFile(UUID.randomUUID().toString(), "dat");
			temp.deleteOnExit();
			String tempPath = temp.getAbsolutePath();
			FileOutputStream out = new FileOutputStream(temp);
			byte buf[] = new byte[128];
			// Copies 128-byte chunks until read returns 0 or -1.
			do {
				int numread = stream.read(buf);
				if (numread <= 0)
					break;
				out.write(buf, 0, numread);
			} while (true);
			try {
				stream.close();
			} catch (IOException ex) {
				Utils.LogException(ex);
			}
			return tempPath;
		}
	}

	@Override
	public void onBackPressed() {
		// Clears both views before leaving.
		if(videoView!=null)
			videoView.clearFocus();
		// Empties the WebView's cache, history and page and stops loading before the screen
		// closes.
		if(webView!=null){
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearView();
			webView.loadUrl("");
			webView.goBack();
			webView.stopLoading();
		}
		// Screens not opened from the feed return to TabVideoNoteActivity, which is started
		// explicitly before this one finishes.
		if(!isFromFeed){
			Intent i = new Intent(WebVideoActivity.this, TabVideoNoteActivity.class);
			startActivity(i);
			finish();
		}else
			super.onBackPressed();
		
	}
}
