/*
 * Plays a bundled intro video once and then moves to LoginActivity. CheckVideo reads the
 * "ALLREADYPLAY" flag from settings; if it is set, onCreate goes straight to login and returns
 * before the video or tracker are set up. Otherwise the video plays, its completion listener sends
 * a message to handler, and handleMessage stores the flag, starts login and finishes this screen.
 */
package app.tga;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telvirix.common.Utils;

public class SplashActivity extends BaseActivity {

	VideoView videoView1;
	RelativeLayout rl;
	String path = "";
	/**
	 * Lets handleMessage act only on its first message, so login is started at most once.
	 */
	boolean isFirstTime = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		videoView1 = (VideoView) findViewById(R.id.videoView1);
		action.hide();
		if (CheckVideo()) {
			Intent i = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
			return;
		}

		path = "android.resource://" + this.getPackageName() + "/" + R.raw.intro;

		videoView1.setVideoURI(Uri.parse(path));

		videoView1.start();
		videoView1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				handler.sendEmptyMessage(0);
			}
		});
		Utils.StartTracker(this);
	}
	@Override
	   protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	   }
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFirstTime) {
				editor.putBoolean("ALLREADYPLAY", true);
				editor.commit();
				isFirstTime = false;
				Intent i = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		}
	};

	public boolean CheckVideo() {
		boolean ALLREADYPLAY = false;
		if (settings.getBoolean("ALLREADYPLAY", false)) {

			ALLREADYPLAY = true;
		}
		return ALLREADYPLAY;
	}
}
