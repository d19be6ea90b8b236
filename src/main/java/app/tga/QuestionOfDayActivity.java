/*
 * Shows today's question, either as a Base64 graph image or as HTML text, with four radio options,
 * an elapsed-time label and a save button. onCreate reads QuestionOfTheDay.getQOD() and finishes
 * at once when it is null; a stored selected_answer above 0 restores that choice and locks the
 * options and the button. Saving marks answer_given locally, then sends the question id, the
 * option number and the whole seconds since onCreate to the service, whose delagte callback stores
 * selected_answer and closes the screen. Leaving by back or home without a choice stores -1
 * through checkAns, and onDestroy stops the label refreshers, which all read starttime.
 */
package app.tga;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.QuestionOfTheDay;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.imagezoom.ImageAttacher;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.ImagePopupView;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Silences the lint warning for the Handler fields h and h2, which as inner instances keep a
 * reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class QuestionOfDayActivity extends BaseActivity {
	private TextView txtQue, txtTimerCount;
	private RadioGroup radioGroup;
	private Button btnSave;
	QuestionOfTheDay que;
	RelativeLayout rlMain;
	private RadioButton rb1, rb2, rb3, rb4;
	/**
	 * Chosen option number, 1 to 4, or 0 while nothing is chosen; checkAns and the save button
	 * both test for 0.
	 */
	private int ans;
	private long curMili;
	/**
	 * Decoded graph bitmap, set only when decoding succeeds; the zoom button does nothing while it
	 * is null.
	 */
	Bitmap bit;
	PopupWindow popup;
	ImageView imgGraph, imgZoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qod);

		curMili = new Date().getTime();

		action.setTitle("QOD");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		txtQue = (TextView) findViewById(R.id.txtQue);
		txtTimerCount = (TextView) findViewById(R.id.txtTimerCount);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		imgGraph = (ImageView) findViewById(R.id.imgGraph);
		rb1 = (RadioButton) findViewById(R.id.radio0);
		rb2 = (RadioButton) findViewById(R.id.radio1);
		rb3 = (RadioButton) findViewById(R.id.radio2);
		rb4 = (RadioButton) findViewById(R.id.radio3);
		btnSave = (Button) findViewById(R.id.btnSave);
		imgZoom = (ImageView) findViewById(R.id.imgZoom);

		radioGroup.clearCheck();

		que = QuestionOfTheDay.getQOD();
		if (que == null) {
			Toast.makeText(this, "We do not have any question for today. Chill", Toast.LENGTH_LONG).show();
			// timer already holds a Timer from its field initializer, so onDestroy can cancel it
			// even on this early finish.
			finish();
		} else {
			if (que.Question_graph != null && que.Question_graph.length() > 0) {
				imgGraph.setVisibility(View.VISIBLE);
				txtQue.setVisibility(View.GONE);
				Bitmap bitmap = Utils.fromBase64(que.Question_graph, this);
				if (bitmap != null) {
					bit = bitmap;
					imgGraph.setImageBitmap(bitmap);
					usingSimpleImage(imgGraph);
				}
			} else {
				txtQue.setText(Html.fromHtml(que.Question));
			}
			String ansTxt = que.OptionOne + que.OptionTwo + que.OptionThree + que.OptionFour;
			// Options that read "ABCD" together, in any case, are bare letters, so the buttons
			// show just A to D; otherwise each text gets its letter prefix, such as "A. " +
			// OptionOne.
			if (!(ansTxt.equalsIgnoreCase("ABCD"))) {
				setAnsText("A. " + que.OptionOne, "B. " + que.OptionTwo, "C. " + que.OptionThree, "D. "
						+ que.OptionFour);
			} else {
				setAnsText("A", "B", "C", "D");
			}

			// Restores an earlier answer. The change listener is registered only after this block,
			// so ans is set directly here rather than through the listener.
			if (que.selected_answer > 0) {
				ans = que.selected_answer;
				btnSave.setEnabled(false);
				switch (que.selected_answer) {
				case 1:
					rb1.setChecked(true);
					radiotextColor(rb1);
					break;
				case 2:
					rb2.setChecked(true);
					radiotextColor(rb2);
					break;
				case 3:
					rb3.setChecked(true);
					radiotextColor(rb3);
					break;
				case 4:
					rb4.setChecked(true);
					radiotextColor(rb4);
					break;
				}
				rb1.setEnabled(false);
				rb2.setEnabled(false);
				rb3.setEnabled(false);
				rb4.setEnabled(false);
			}

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each radio id maps to an option number from 1 to 4. The ans field stays 0
					// until the user picks one, or holds the answer already given.
					if (checkedId == R.id.radio0) {
						ans = 1;
						radiotextColor(rb1);
					}
					if (checkedId == R.id.radio1) {
						ans = 2;
						radiotextColor(rb2);
					}
					if (checkedId == R.id.radio2) {
						ans = 3;
						radiotextColor(rb3);
					}
					if (checkedId == R.id.radio3) {
						ans = 4;
						radiotextColor(rb4);
					}
				}
			});

			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ans == 0) {
						Toast.makeText(getApplicationContext(), "Please select an answer.", Toast.LENGTH_LONG).show();
						return;
					}
					// Answering time from curMili: opening at 10,000 ms and saving at 93,450 ms
					// gives diff 83,450, sent as 83 seconds after integer division.
					long ansMili = new Date().getTime();
					long diff = ansMili - curMili;
					try {
						// answer_given is saved before the service call, so it stays true even if
						// the call fails; selected_answer is written only on success.
						que.answer_given = true;
						que.save();
					} catch (ActiveRecordException e) {
						e.printStackTrace();
					}
					showProgress();
					QuestionOfTheDay.SaveQODToService(que.QODId, ans, diff / 1000, delagte);
				}
			});

			imgZoom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bit != null) {
						showZoom();
					}
				}
			});

			starttime = System.currentTimeMillis();
			timer = new Timer();
			// Both tasks start at once and repeat every 500 ms, refreshing the same label as the
			// h2 loop started below.
			timer.schedule(new firstTask(), 0, 500);
			timer.schedule(new secondTask(), 0, 500);

			h2.postDelayed(run, 0);

			Utils.StartTracker(this);
		}
	}

	/**
	 * Gives the chosen button the first color and the other three the second; a null rb gives all
	 * four the second color.
	 */
	public void radiotextColor(RadioButton rb) {
		ArrayList<RadioButton> m_list = new ArrayList<RadioButton>();
		m_list.add(rb1);
		m_list.add(rb2);
		m_list.add(rb3);
		m_list.add(rb4);
		for (RadioButton r : m_list) {
			if (rb != null) {
				if (r.equals(rb)) {
					r.setTextColor(Color.parseColor("#FFFFFF"));
				} else {
					r.setTextColor(Color.parseColor("#5BA3E3"));
				}
			} else {
				r.setTextColor(Color.parseColor("#5BA3E3"));
			}
		}
	}

	/**
	 * Replaces any open popup with one 60 px smaller than the screen in each dimension, centered
	 * over rlMain.
	 */
	public void OpenImage() {

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImagePopupView vv = new ImagePopupView(this, bit, new ImagePopupView.ImagePopUpDelegate() {

			@Override
			public void CancelPopup() {
				popup.dismiss();
			}
		});
		popup = new PopupWindow(vv, width - 60, height - 60);

		popup.showAtLocation(rlMain, Gravity.CENTER, 0, 0);
	}

	/**
	 * Like OpenImage, but the popup is 100 px shorter than the screen and placed 5 px lower; a
	 * 1080 x 1920 screen gives 1020 x 1820.
	 */
	public void showZoom() {

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			popup = null;
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		ImagePopupView vv = new ImagePopupView(this, bit, new ImagePopupView.ImagePopUpDelegate() {

			@Override
			public void CancelPopup() {
				popup.dismiss();
			}
		});
		popup = new PopupWindow(vv, width - 60, height - 100);

		popup.showAtLocation(rlMain, Gravity.CENTER, 0, 5);
	}

	/**
	 * On a non-error response, stores ans as selected_answer on a freshly read getQOD() record,
	 * thanks the user and closes; an error response only hides the progress.
	 */
	ServiceHelper.ServiceHelperDelegate delagte = new ServiceHelper.ServiceHelperDelegate() {

		@Override
		public void CallFinish(ServiceResponse res) {
			hideProgress();
			if (!res.isError()) {
				QuestionOfTheDay que = QuestionOfTheDay.getQOD();
				if (que != null) {
					try {
						que.selected_answer = ans;
						que.save();
						Toast.makeText(getApplicationContext(), "Thank you. Winner of the Day will be declared at 5pm IST",
								Toast.LENGTH_LONG).show();
						finish();
					} catch (ActiveRecordException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void CallFailure(String ErrorMessage) {
			// A failed call closes the screen; answer_given was already saved before the call, but
			// selected_answer is not.
			hideProgress();
			Toast.makeText(getApplicationContext(), "Could not save your answer, try again later", Toast.LENGTH_LONG)
					.show();
			finish();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}

	@Override
	public void onBackPressed() {
		checkAns();
		finish();
	}

	@Override
	protected void onDestroy() {
		// The label refreshers stop with the screen.
		timer.cancel();
		h2.removeCallbacks(run);
		super.onDestroy();
	}

	public void setAnsText(String ans1, String ans2, String ans3, String ans4) {
		rb1.setText(ans1);
		rb2.setText(ans2);
		rb3.setText(ans3);
		rb4.setText(ans4);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			checkAns();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores -1 when nothing was chosen. onCreate treats only values above 0 as answered, so -1
	 * does not lock the question on the next visit; a chosen answer leaves the record alone.
	 */
	public void checkAns() {
		if (ans == 0) {
			que.selected_answer = -1;
			try {
				que.save();
			} catch (ActiveRecordException e) {
				e.printStackTrace();
			}
		}
	}

	int final_height;
	int final_width;

	/**
	 * Fits the bitmap to the screen width passed through dpToPx: on a 720 px screen with density
	 * 2.0 the limit is 1440 px, so a 1600 x 800 bitmap becomes 1440 x 720 and a smaller one is
	 * kept. The view then takes the screen width and final_height, which either branch sets.
	 */
	private void scaleImage(ImageView view) {
		Drawable drawing = view.getDrawable();
		if (drawing == null) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

		if (bitmap == null) {
			return;
		}

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		Bitmap scaledBitmap;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screen_width = displaymetrics.widthPixels;

		int screen_px = dpToPx(screen_width);

		if (width > screen_px) {
			scaledBitmap = getResizedBitmap(bitmap, screen_px);
		} else {
			scaledBitmap = bitmap;
			final_height = height;
			final_width = width;
		}

		BitmapDrawable result = new BitmapDrawable(scaledBitmap);

		view.setImageDrawable(result);

		// adjust RelativeLayout width
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = screen_width;
		params.height = final_height;
		view.setAdjustViewBounds(true);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		view.setLayoutParams(params);
	}

	/**
	 * Multiplies by the display density and rounds; 360 at density 3.0 gives 1080.
	 */
	private int dpToPx(int dp) {
		float density = VelvoBexApplication.getContext().getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Scales to newWidth keeping the aspect ratio, and records the new size in final_width and
	 * final_height for scaleImage. For 1600 x 800 and newWidth 1440, r is 2.0, the height 720 and
	 * both scale factors 0.9.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float r = ((float) width) / height;
		float scaleWidth = newWidth;
		float scaleHeight = scaleWidth / r;
		final_height = (int) scaleHeight;
		final_width = (int) scaleWidth;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth / width, scaleHeight / height);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Enables pinch zoom between 1x and 2x on the view. MAX_ZOOM and MIN_ZOOM are static, so they
	 * apply to every ImageAttacher; the tap and matrix listeners have empty bodies.
	 */
	public void usingSimpleImage(ImageView imageView) {
		ImageAttacher mAttacher = new ImageAttacher(imageView);
		ImageAttacher.MAX_ZOOM = 2.0f; // Double the current Size
		ImageAttacher.MIN_ZOOM = 1.0f; // Original Size
		mAttacher.setScaleType(ImageView.ScaleType.FIT_START);
		MatrixChangeListener mMaListener = new MatrixChangeListener();
		mAttacher.setOnMatrixChangeListener(mMaListener);
		PhotoTapListener mPhotoTap = new PhotoTapListener();
		mAttacher.setOnPhotoTapListener(mPhotoTap);
	}

	private class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
	}

	private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	/**
	 * Start of the elapsed-time label, reset in onCreate right before the refreshers start.
	 */
	long starttime = 0;
	Timer timer = new Timer();

	/**
	 * Runs on the timer thread and posts to h, which was built on the thread that created the
	 * activity, so the label update runs there.
	 */
	class firstTask extends TimerTask {

		@Override
		public void run() {
			h.sendEmptyMessage(0);
		}
	}

	class secondTask extends TimerTask {

		@Override
		public void run() {
			// Timer threads may not touch views, so the update is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					final long start = starttime;
					long millis = System.currentTimeMillis() - start;
					// Splits the elapsed time: 125,300 ms is 125 s, shown as "2:05" because
					// seconds are zero-padded to two digits.
					int seconds = (int) (millis / 1000);
					int minutes = seconds / 60;
					seconds = seconds % 60;

					txtTimerCount.setText(String.format("%d:%02d", minutes, seconds));
				}
			});
		}

	}

	final Handler h = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			long millis = System.currentTimeMillis() - starttime;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			txtTimerCount.setText(String.format("%d:%02d", minutes, seconds));
			return false;
		}
	});
	Handler h2 = new Handler();

	/**
	 * Updates the label, then reposts itself every 500 ms until onDestroy removes it from h2.
	 */
	Runnable run = new Runnable() {
		public void run() {
			long millis = System.currentTimeMillis() - starttime;
			int seconds = (int) (millis / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			txtTimerCount.setText(String.format("%d:%02d", minutes, seconds));
			h2.postDelayed(this, 500);
		};
	};
}
