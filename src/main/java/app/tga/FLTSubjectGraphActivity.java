/*
 * Shows a test's scorecard as a bar graph of per-chapter values, which the user switches between
 * score and time with a segmented control. onCreate starts an FLTScorecardList load with this
 * activity as delegate. ModelLoaded keeps the first FltScoreCardTestDetails and, after a short
 * background wait, checks the score button; the segment listener then clears the graph container
 * and rebuilds it through loadViewForScore or loadViewForTime. The answer-book menu item shows a
 * progress overlay, driven by a separate wheel thread, while AnswerBookList loads, and two
 * handlers update or close that overlay on the UI thread.
 */
package app.tga;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.AnswerBookInfo;
import com.velvobex.model.FltScoreCardSubjectDetails;
import com.velvobex.model.FltScoreCardTestDetails;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectLevelScoreCardData;
import com.velvobex.model.list.AnswerBookList;
import com.velvobex.model.list.FLTScorecardList;
import com.telvirix.common.FLTGraphView;
import com.telvirix.common.SegmentedRadioGroup;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;

public class FLTSubjectGraphActivity extends BaseActivity implements
		ModelDelegates.ModelDelegate<FltScoreCardTestDetails> {

	SegmentedRadioGroup segmentText;
	TextView txtOverallRanking, txtMyAverage, txtClassAvg, txtMyAveragetext,
			txtClassAvgText, txtHL, txtTitle, txtOverallRank, txtLableHL,
			txtMessage;
	LinearLayout rl;
	RelativeLayout rl5, rl6, rlProgress;
	HorizontalScrollView hscroll;

	/**
	 * test_id stays 0 when the launching Intent carries no extras, and every data lookup and every
	 * screen started from here uses it.
	 */
	int test_id = 0, quiz_type = 0;
	ArrayList<String> verlabels = null;
	ArrayList<Double> values = null;
	ArrayList<String> colors = null;
	ArrayList<String> horlabels = null;
	/**
	 * Set only in ModelLoaded; both graph builders do nothing while it is null, so switching
	 * segments before the load finishes leaves the container empty.
	 */
	FltScoreCardTestDetails testDetailInfo = null;
	int progresscount = 0;

	ProgressWheel progress;
	/**
	 * True while progressRunnable is executing; loadAnswers checks it so it does not start a
	 * second wheel thread.
	 */
	boolean running;
	Runnable progressRunnable;

	/**
	 * Non-null while the answer-key overlay is up; mHandler2 nulls it when it closes the overlay,
	 * and mHandler1 reads that.
	 */
	Thread progressThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_wise_graph);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("quiz_type")) {
				quiz_type = b.getInt("quiz_type");
			}
			if (b.containsKey("test_id")) {
				test_id = b.getInt("test_id");
			}
		}

		// The action bar title comes from SubjectLevelScoreCardData; if no entry matches test_id,
		// the default title stays.
		SubjectLevelScoreCardData data = SubjectLevelScoreCardData
				.getInfobyTestId(test_id);
		if (data != null) {
			action.setTitle(data.test_title);
		}

		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setDisplayShowTitleEnabled(true);

		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_test);
		txtOverallRanking = (TextView) findViewById(R.id.txtOverallRanking);
		txtMyAverage = (TextView) findViewById(R.id.txtMyAverageScore);
		txtClassAvg = (TextView) findViewById(R.id.txtClassAverageScore);
		txtMyAveragetext = (TextView) findViewById(R.id.txtMyAverage);
		txtClassAvgText = (TextView) findViewById(R.id.txtClassAverage);
		txtHL = (TextView) findViewById(R.id.txtHighestLowest);

		txtTitle = (TextView) findViewById(R.id.txtTitleGraph);
		rl = (LinearLayout) findViewById(R.id.rlTestWiseGraph);
		rl5 = (RelativeLayout) findViewById(R.id.rl5);
		rl6 = (RelativeLayout) findViewById(R.id.rl6);
		txtOverallRank = (TextView) findViewById(R.id.txtOverallRank);
		txtLableHL = (TextView) findViewById(R.id.txtHL);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);

		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		progress = (ProgressWheel) findViewById(R.id.progressBar);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage
				.setText("We are loading your Answer Key. It will take a few seconds.");
		// The overlay stays hidden until loadAnswers shows it.
		rlProgress.setVisibility(View.GONE);

		segmentText
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (group == segmentText) {

							// Each branch clears rl before building, so a switch replaces the old
							// graph instead of stacking a new one beside it.
							if (checkedId == R.id.button_score) {
								rl.removeAllViews();
								loadViewForScore();
							} else if (checkedId == R.id.button_time) {

								// Time values are fetched first so they can be checked before
								// anything is drawn. Any value above 200 shows a toast and checks
								// the score button instead, which fires this listener again and
								// draws the score graph; the return skips the time graph.
								values = new ArrayList<Double>();
								values = FltScoreCardSubjectDetails
										.getValuesChaptersTime(test_id);

								for (int i = 0; i < values.size(); i++) {
									if (values.get(i) > 200) {
										Toast.makeText(
												getApplicationContext(),
												"Your time graph cannot be loaded right now, kindly check back later.",
												Toast.LENGTH_LONG).show();
										segmentText.check(R.id.button_score);
										return;
									}
								}

								rl.removeAllViews();
								loadViewForTime();
							}
						}
					}
				});

		// This animates the wheel for 361 steps of 108 ms, about 39 seconds. It keeps going until
		// mHandler2 clears progressThread, or the loop runs out and posts to mHandler1.
		progressRunnable = new Runnable() {
			@Override
			public void run() {
				running = true;
				while (progresscount < 361) {
					progress.incrementProgress(30);
					progresscount += 1;
					try {
						Thread.sleep(108);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// After a full run progresscount is 361, so mHandler1 is posted and swaps in the
				// longer-wait text if the overlay is still open.
				if (progresscount >= 360) {
					mHandler1.sendEmptyMessage(0);
				}
				running = false;
			}
		};

		// Because this activity is the delegate, ModelLoaded or ModelLoadFailedWithError ends the
		// progress that showProgress starts; a synchronous exception hides it here instead.
		list = new FLTScorecardList();
		try {
			showProgress();
			list.load(test_id, this);
		} catch (Exception e) {
			hideProgress();
			e.printStackTrace();
		}
		// Paired with StopTracker in onStop.
		Utils.StartTracker(this);
	}

	FLTScorecardList list = null;

	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void loadViewForScore() {
		if (testDetailInfo != null) {
			txtHL.setVisibility(View.VISIBLE);
			txtLableHL.setVisibility(View.VISIBLE);
			txtMyAveragetext.setText("My Score (out of "
					+ testDetailInfo.question_limit + ")");
			txtClassAvgText.setText("Class Average Score");
			txtTitle.setText("Marks Scored (in %)");
			txtOverallRanking.setText(testDetailInfo.overAllRanking);
			txtMyAverage.setText("" + testDetailInfo.my_test_avg_score);
			txtClassAvg.setText("" + testDetailInfo.class_test_avg_score);
			txtHL.setText(testDetailInfo.highest_score + " / "
					+ testDetailInfo.lowest_score);
			values = new ArrayList<Double>();
			values = FltScoreCardSubjectDetails.getValuesChaptersScore(test_id);

			// hi stays 0 for an empty list, which gives an axis top of roundUp(0) = 5 and no
			// vertical labels.
			double hi = 0;
			verlabels = new ArrayList<String>();
			if (values != null && values.size() > 0) {
				hi = Collections.max(values);
				// Walks down from the rounded-up top in steps of 1 and keeps multiples of 5. For
				// hi = 37 the top is 45 and the labels are "45.0", "40.0" … "5.0", because
				// String.valueOf prints a double with a decimal.
				for (double i = roundUp(hi); i > 0; i -= 1) {
					if (i % 5 == 0) {
						verlabels.add(String.valueOf(i));
					}
				}
			}

			colors = new ArrayList<String>();
			colors = Utils.Instance().getColorArrayForGraph(values.size());

			horlabels = new ArrayList<String>();
			horlabels = FltScoreCardSubjectDetails
					.getHorLableChaptersScore(test_id);

			// Each bar takes 60 width units, plus 80 for margins, with a floor of 420. For
			// example, 5 chapters give 380, which is raised to 420, and 8 chapters give 560; the
			// horizontal scroll view holds the wider graphs.
			int width = (values.size() * 50) + (values.size() * 10) + 80;
			if (width <= 420) {
				width = 420;
			}
			// rl.getHeight() is 0 until rl has been laid out. The first draw runs from loadView's
			// onPostExecute, after a 100 ms background wait.
			int hieght = rl.getHeight();

			// roundUp(hi) is the axis top and matches the first vertical label. The sixth argument
			// is true here and false in the time graph.
			FLTGraphView graphView = new FLTGraphView(this, values, colors,
					verlabels, horlabels, true, roundUp(hi), width, hieght,
					test_id, false);

			graphView.setTitle("");
			rl.addView(graphView);
		}
	}

	/**
	 * Builds the time graph the same way as the score graph. It hides the highest/lowest row,
	 * formats both averages as minutes through Utils, and reuses the score chapter labels for the
	 * horizontal axis.
	 */
	public void loadViewForTime() {
		if (testDetailInfo != null) {

			txtHL.setVisibility(View.GONE);
			txtLableHL.setVisibility(View.GONE);

			values = new ArrayList<Double>();
			values = FltScoreCardSubjectDetails.getValuesChaptersTime(test_id);

			txtMyAveragetext.setText("Average Time");
			txtClassAvgText.setText("Class Average Time");
			txtTitle.setText("Time Taken (in minutes)");

			txtOverallRanking.setText(testDetailInfo.overAllRanking);
			txtMyAverage
					.setText(Utils
							.formatMin(Utils
									.ConvertToDouble(testDetailInfo.my_test_avg_time))
							+ " min");

			txtClassAvg
					.setText(Utils.formatMin(Utils
							.ConvertToDouble(testDetailInfo.class_test_avg_time))
							+ " min");

			double hi = 0;
			verlabels = new ArrayList<String>();
			if (values != null && values.size() > 0) {
				hi = Collections.max(values);
				for (double i = roundUp(hi); i > 0; i -= 1) {
					if (i % 5 == 0) {
						// Each label goes through a Locale.US "%.1f" format, so the decimal
						// separator is a dot whatever the device locale, before ConvertToDouble
						// turns it back into a number.
						String i_temp = String.format(Locale.US, "%.1f", i);
						verlabels.add(String.valueOf(Utils
								.ConvertToDouble(i_temp)));
					}
				}
			}

			colors = new ArrayList<String>();
			colors = Utils.Instance().getColorArrayForGraph(values.size());

			horlabels = new ArrayList<String>();
			horlabels = FltScoreCardSubjectDetails
					.getHorLableChaptersScore(test_id);

			int width = (values.size() * 50) + (values.size() * 10) + 80;
			if (width <= 420) {
				width = 420;
			}

			int hieght = rl.getHeight();

			FLTGraphView graphView = new FLTGraphView(this, values, colors,
					verlabels, horlabels, false, roundUp(hi), width, hieght,
					test_id, false);
			graphView.setTitle("");
			rl.addView(graphView);
		}
	}

	/**
	 * Rounds up to the next multiple of 5, then adds one more step of 5, so the axis top is always
	 * above the tallest bar. For example, 37 gives ceil(7.4) * 5 = 40 and then 45; an exact 40
	 * also gives 45.
	 */
	public double roundUp(double num) {
		int i = (int) (Math.ceil(num / 5) * 5);
		return i + 5;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.answerkey_menu_flt, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true. btnAction is consumed without doing anything, and unknown ids
		// fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.AnswerBook:
			loadAnswers();
			break;
		case R.id.btnAction:
			break;
		case R.id.btnHelp:
			ShowAlertOnHelp();
			break;
		case R.id.Index:
			ShowIndex();
			break;
		case R.id.Summary: {
			Intent q = new Intent(FLTSubjectGraphActivity.this,
					TabSummaryActivity.class);
			q.putExtra("isFromFLTS", true);
			q.putExtra("test_id", test_id);
			startActivity(q);
			break;
		}
		case R.id.AreaOf: {
			Intent strength = new Intent(FLTSubjectGraphActivity.this,
					TabAreaOfStudent.class);
			strength.putExtra("Type", "FLT");
			strength.putExtra("test_id", test_id);
			startActivity(strength);
			break;
		}
		case R.id.BackToHome: {
			Intent home = new Intent(FLTSubjectGraphActivity.this,
					NewDashBoardActivity.class);
			// CLEAR_TOP removes any activities above an existing dashboard, and finish() also
			// closes this screen if it is not among them.
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The dialog is not cancelable, so only its OK button closes it.
	 */
	public void ShowAlertOnHelp() {
		String message = "The test-wise views offer detailed analysis on your test performance as compared to classmates and offers guidance on which areas requires the most improvement. The views are organized in 2 categories:\nSCORE :  Your score in comparison to class performance\nTIME : Your time taken in comparison to class average";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Title for AlertDialog
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Help");
		alert.show();
	}

	/**
	 * Copies the chapter names into an array for setItems. Tapping an entry only dismisses the
	 * list.
	 */
	public void ShowIndex() {

		ArrayList<String> list = new ArrayList<String>();
		list = FltScoreCardSubjectDetails.getChaptersName(test_id);
		String[] chap = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			chap[i] = list.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(chap, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item

				dialog.dismiss();
			}
		}).show();

	}

	public void loadAnswers() {
		// The overlay and wheel thread start only when no wheel thread is running, but the
		// answer-book load below starts on every call.
		if (!running) {
			rlProgress.setVisibility(View.VISIBLE);
			progresscount = 0;
			progress.resetCount();
			progressThread = new Thread(progressRunnable);
			progressThread.start();
		}

		// Success, failure and a thrown exception all message mHandler2, so the overlay is closed
		// on the UI thread. Only success opens TabAnswerBookActivity, with the test id passed as
		// Q_ID.
		AnswerBookList list = new AnswerBookList();
		try {
			list.load(new ModelDelegates.ModelDelegate<AnswerBookInfo>() {
				@Override
				public void ModelLoaded(ArrayList<AnswerBookInfo> list) {
					mHandler2.sendEmptyMessage(0);
					Intent i = new Intent(FLTSubjectGraphActivity.this,
							TabAnswerBookActivity.class);
					i.putExtra("Q_ID", test_id);
					startActivity(i);
				}

				@Override
				public void ModelLoadFailedWithError(String error) {
					mHandler2.sendEmptyMessage(0);
				}
			}, test_id);
		} catch (Exception e) {
			mHandler2.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	@Override
	public void ModelLoaded(ArrayList<FltScoreCardTestDetails> list) {
		// Progress is hidden first in every case. A null or empty list leaves the graph area
		// empty, and only the first element is kept.
		hideProgress();
		if (list != null && list.size() > 0) {
			testDetailInfo = list.get(0);
			loadView load = new loadView();
			load.execute();
		}
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * Waits 100 ms off the UI thread, then checks the score button on the UI thread. That fires
	 * the segment listener, which clears rl and runs loadViewForScore.
	 */
	public class loadView extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			segmentText.check(R.id.button_score);
		}
	}

	/**
	 * Created while the activity is being constructed, so both handlers deliver on the UI thread;
	 * that lets them touch views after posts from the wheel thread or from load callbacks.
	 */
	public Handler mHandler1 = new Handler() {

		public void handleMessage(Message msg) {
			// If progressThread is null, mHandler2 has already dismissed the overlay, so the
			// "taking longer" text is left alone.
			if (progressThread != null) {
				txtMessage
						.setText("Sorry its taking a bit longer. Answer Key should begin shortly.");
			}
		}
	};

	public Handler mHandler2 = new Handler() {

		public void handleMessage(Message msg) {
			// This stops the wheel thread, rewinds the counter and hides the overlay. Setting
			// progressThread to null marks the overlay as closed for mHandler1.
			if (progressThread != null) {
				// Below Ice Cream Sandwich the thread is stopped outright. From Ice Cream Sandwich
				// on it is interrupted, which wakes it from Thread.sleep.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					progressThread.stop();
				} else {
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
