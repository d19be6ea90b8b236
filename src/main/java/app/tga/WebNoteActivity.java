/*
 * Shows a note in a WebView, chosen from the launching intent's extras. With a doc_id, the id and
 * accessKey are URI-encoded into the placeholders of html_url; otherwise the plain url is wrapped
 * in an embedded document-viewer address. A spinner thread starts when a page begins loading and
 * stops on mHandler2 when it finishes, and mHandler1 changes the overlay's message if loading runs
 * through the whole spin. Back returns to the note list screen unless the note came from the feed.
 */
package app.tga;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telvirix.common.Utils;

public class WebNoteActivity extends BaseActivity 
{

	String url = "";
	String doc_id = "",accessKey="";
	String scribd_script = "<script type=\"text/javascript\" src='http://www.scribd.com/javascripts/scribd_api.js'></script><div id='embedded_doc'><a href='http://www.scribd.com'>Scribd</a></div><script type='text/javascript'>var scribd_doc = scribd.Document.getDoc(DOC_ID, 'ACCESSKEY');"
			+ "var onDocReady = function(e){}scribd_doc.addParam('jsapi_version', 2);scribd_doc.addEventListener('docReady', onDocReady);scribd_doc.write('embedded_doc');</script>";
	/**
	 * DOC_ID and ACCESSKEY are placeholders replaced in onCreate.
	 */
	String html_url = "https://www.scribd.com/fullscreen/DOC_ID?access_key=ACCESSKEY&allow_share=true&show_recommendations=false&view_mode=scroll";
	/**
	 * Chooses the behaviour of onBackPressed.
	 */
	boolean isFromFeed = false;
	WebView webView;
	VideoView video;
	ProgressWheel progress;
	int progresscount = 0;
	Thread progressThread;
	Runnable progressRunnable;
	boolean running;
	RelativeLayout rlProgress;
	TextView txtMessage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);
		// The action bar is hidden so the note fills the screen.
		action.hide();		
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			if (b.containsKey("url"))
			{
				url = b.getString("url");
			}
			if (b.containsKey("doc_id"))
			{
				doc_id = b.getString("doc_id");
			}
			if(b.containsKey("accessKey"))
			{
				accessKey = b.getString("accessKey");
			}
			if (b.containsKey("isFromFeed")) 
			{
				isFromFeed = b.getBoolean("isFromFeed");
			}

		}
		webView  = ((WebView) findViewById(R.id.webview_video));
		video    = ((VideoView) findViewById(R.id.video));
		// The layout also holds a video view, which stays hidden because only the web view is used
		// here.
		video.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		progress = (ProgressWheel) findViewById(R.id.progressBar);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage.setText("Your note will begin shortly. Kindly wait for few seconds.");
		// Spins the progress wheel; reports a delay if loading outlasts the full loop
		progressRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				running = true;
				// 361 steps of 108 ms each, about 39 seconds for a full run.
				while (progresscount < 361)
				{ 
					progress.incrementProgress(30); 
					progresscount++;
					try 
					{

						Thread.sleep(108); 
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				} 
				// True only after an uninterrupted full loop, which triggers the delay message.
				if (progresscount >= 360)
				{
					mHandler1.sendEmptyMessage(0);
				}
				running = false;
			}
		};
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// JavaScript is enabled for the embedded viewer, and local file access is turned off.
		webSettings.setAllowFileAccess(false);
		
		// Below API 8 plugins are switched on with the older boolean setting; later versions use
		// the plugin-state setting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) 
		{
			webSettings.setPluginsEnabled(true);
		}
		else
		{
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		
		// An empty doc_id, including a missing extra, selects the plain-URL path.
		if (doc_id.length() > 0)
		{
			html_url = html_url.replace("DOC_ID", Uri.encode(doc_id));
			String html = html_url.replace("ACCESSKEY", Uri.encode(accessKey));
			// Logs an analytics event carrying the final URL before loading it.
			Utils.CreateEvent(WebNoteActivity.this, "Note", "Open Note", html);
			webView.loadUrl(html);
		}
		else
		{
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			String html = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
			Utils.CreateEvent(WebNoteActivity.this, "Note", "Open Note", html);
			webView.loadUrl(html);
		}
		
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mHandler2.sendEmptyMessage(0);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Redirects and in-page links start new loads, and this guard keeps a single
				// spinner thread.
				if (!running)
				{
					rlProgress.setVisibility(View.VISIBLE);
					progresscount = 0;
					progress.resetCount();
					progressThread = new Thread(progressRunnable);
					progressThread.start();
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Each link is loaded in this same view rather than handed to another app, so it
				// fires onPageStarted again.
				view.loadUrl(url);
				return true;
			}

		});
		Utils.StartTracker(this);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		Utils.StopTracker(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The handlers check progressThread for null, so messages that arrive after this point do
		// nothing.
		progressThread = null;
		progressRunnable = null;

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	@Override
	public void onBackPressed()
	{
		// Unless opened from the feed, back starts the note list screen and closes this one
		// instead of popping the stack.
		if (!isFromFeed) {
			Intent i = new Intent(this, TabVideoNoteActivity.class);
			startActivity(i);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
		
	}
	
	public Handler mHandler1 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (progressThread != null)
			{
				txtMessage.setText("Sorry its taking a bit longer. note should begin shortly");

			}

		}

	};
	public Handler mHandler2 = new Handler()
	{

		public void handleMessage(Message msg)
		{
			// Stops the thread with stop() below API 14 and interrupt() otherwise, then resets the
			// wheel, hides the overlay and clears the reference.
			if (progressThread != null)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					progressThread.stop();
				}
				else
				{
					progressThread.interrupt();
				}
				progresscount = 0;
				progress.resetCount();
				rlProgress.setVisibility(View.GONE);
				progressThread = null;
			}

		}
	};
	
}
