/*
 * Shows the details of one quiz, looked up by the id passed in the launching intent, and starts or
 * resumes that quiz when the user presses the start button. When online, a background thread
 * animates a progress wheel and posts waiting messages through handlers while the question bank is
 * loaded; a successful load posts to mHandler2, which stops the animation and opens QuizActivity.
 * When offline, a quiz in offline mode opens directly; otherwise a toast asks for a connection.
 * The UI thread and the worker thread share progresscount, running and progressThread.
 */
package app.tga;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuestionBankInfo;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.list.QuestionBankList;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class McqDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Quiz id read from the "mcq_id" extra; it stays 0 when the intent has no extras.
     */
    long id = 0;
    QuizInfo info = null;
    TextView txtTitle, txtTimeLimitLable, txtSubject, txtTimeLimit, txtQuelimit;
    RelativeLayout rlProgress;
    Button btnStart;
    TableRow tbSubject;
    boolean running;
    Runnable progressRunnable;
    Thread progressThread;
    TextView txtMessage;
    ProgressWheel progress;
    int progresscount = 0;
    int quiz_type = 0;
    boolean isResume = false;
    /**
     * Handlers built with the no-argument constructor bind to the thread that creates the
     * activity, so the worker thread can change txtMessage by sending them empty messages.
     */
    public Handler mHandler0 = new Handler() {
		public void handleMessage(Message msg) {
		    txtMessage.setText("Your test will begin shortly. We are now loading the questions");
		}
    };
    public Handler mHandler1 = new Handler() {
        public void handleMessage(Message msg) {
            txtMessage.setText("We are nearly done. Just a little bit longer");
        }
    };
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            txtMessage.setText("Thanks for being so patient. Test should begin anytime now!");
        }
    };
    /**
     * Runs once the question bank has loaded. It stops and resets the progress animation, records
     * the start time on the quiz, and passes the same three extras on to QuizActivity before
     * closing this screen.
     */
    public Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            if (progressThread != null) {
                // Devices older than Ice Cream Sandwich stop the thread outright; newer ones
                // interrupt it, which the runnable's sleep turns into a break out of its loop.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    progressThread.stop();
                }
                else {
                    progressThread.interrupt();
                }
                progresscount = 0;
                progress.resetCount();
                rlProgress.setVisibility(View.GONE);
                progressThread = null;
            }
            QuizInfo.updateQuizinfo(true,System.currentTimeMillis(),info.id);
            Intent i = new Intent(McqDetailActivity.this, QuizActivity.class);
            i.putExtra("mcq_id", id);
            i.putExtra("quiz_type", quiz_type);
            i.putExtra("isResume", isResume);
            startActivity(i);
            McqDetailActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcq_detail);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.id = b.getLong("mcq_id");
            if (b.containsKey("quiz_type")) {
                this.quiz_type = b.getInt("quiz_type");
            }
            if (b.containsKey("isResume")) {
                this.isResume = b.getBoolean("isResume");
            }
        }
        // Looked up here, not only in onResume, because the action bar title needs the subject
        // before the first resume.
        this.info = QuizInfo.getquizeByid(id);
        action.setTitle(info.subject);
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        this.txtTitle = (TextView) findViewById(R.id.txtTestTitle);
        this.txtTimeLimitLable = (TextView) findViewById(R.id.txtTimeLimitLable);
        this.txtSubject = (TextView) findViewById(R.id.txtMcqSubject);
        this.txtTimeLimit = (TextView) findViewById(R.id.txtTimeLimit);
        this.txtQuelimit = (TextView) findViewById(R.id.txtQuestionLimit);
        this.btnStart = (Button) findViewById(R.id.btnStartTest);
        this.rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        this.progress = (ProgressWheel) findViewById(R.id.progressBar);
        this.txtMessage = (TextView) findViewById(R.id.txtMessage);
        this.tbSubject = (TableRow) findViewById(R.id.tbSubject);
        txtMessage.setText("Thank you for taking the test. Your test will begin in few seconds");
        // A resumed test shows time left instead of a limit, and the button is recoloured to mark
        // the resume.
        if (isResume) {
            txtTimeLimitLable.setText("Time Left : ");
            btnStart.setText("Resume Test");
            btnStart.setBackgroundColor(Color.parseColor("#CE6721"));
            btnStart.setTextColor(Color.WHITE);
        }
        btnStart.setOnClickListener(this);
        // Animates the progress wheel and updates the waiting message while questions load
        this.progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread; onClick reads it to avoid starting a second animation
                // thread.
                running = true;
                while (progresscount < 361) {
                    progress.incrementProgress(45);
                    progresscount++;
                    if (progresscount > 120 && progresscount < 239) {
						mHandler0.sendEmptyMessage(0);
                    }
                    if (progresscount > 240 && progresscount < 360) {
                        mHandler1.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                if (progresscount >= 360) {
                    mHandler.sendEmptyMessage(0);
                }
                running = false;
            }
        };
        Utils.StartTracker(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.StopTracker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the labels show the values currently stored for this quiz.
        this.info = QuizInfo.getquizeByid(id);
        txtTitle.setText(info.test_title);
        if (info.subject != null && info.subject.length() > 0) {
            tbSubject.setVisibility(View.VISIBLE);
            txtSubject.setText(info.subject);
        }
        else {
            tbSubject.setVisibility(View.GONE);
        }
        txtTimeLimit.setText(info.time_limit + " min");
        txtQuelimit.setText(info.question_limit + "");
    }

    @Override
    public void onClick(View v) {
        if (v == btnStart) {
            if(NetworkConnectivity.isConnected()) {
                // While an animation is already running, no new thread is started, but the
                // question bank is still requested again.
                if (!running) {
                    rlProgress.setVisibility(View.VISIBLE);
                    this.progresscount = 0;
                    progress.resetCount();
                    progressThread = new Thread(this.progressRunnable);
                    progressThread.start();
                    // Disabled until the load fails, which stops repeated taps from starting more
                    // loads.
                    btnStart.setEnabled(false);
                }
                loadQueBank();
            }
            else if(info.isinOfflineMode)
            {
                QuizInfo.updateQuizinfo(true,System.currentTimeMillis(),info.id);
                Intent i = new Intent(McqDetailActivity.this,QuizActivity.class);
                i.putExtra("mcq_id", id);
                i.putExtra("quiz_type", quiz_type);
                i.putExtra("isResume", isResume);
                startActivity(i);
                McqDetailActivity.this.finish();
            }
            else {
                Toast.makeText(getApplicationContext(), "Please check internet connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loadQueBank() {
        QuestionBankList list = new QuestionBankList();
        try {
            // Stored questions are cleared before the load, so only questions from this request
            // remain.
            QuestionBankList.clearDB();
            // Requests questions from index 0 up to the quiz's question limit, filtered by
            // subject, chapter, quiz id and test type. Success hands off to mHandler2; failure
            // undoes the progress state and re-enables the button so the user can try again.
            list.load(this, 0, info.question_limit, new ModelDelegates.ModelDelegate<QuestionBankInfo>() {
                @Override
                public void ModelLoaded(ArrayList<QuestionBankInfo> result) {
                    mHandler2.sendEmptyMessage(0);
                }

                @Override
                public void ModelLoadFailedWithError(String error) {
                    if (progressThread != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            progressThread.stop();
                        }
                        else {
                            progressThread.interrupt();
                        }
                        progresscount = 0;
                        progress.resetCount();
                        rlProgress.setVisibility(View.GONE);
                        progressThread = null;
                    }
                    btnStart.setEnabled(true);
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            },info.subject_id,info.chap_no,info.id,info.test_type);
        } catch (Exception e) {
            // A load that throws before any callback still calls hideProgress, but it does not
            // reset the wheel or re-enable the button.
            this.hideProgress();
            e.printStackTrace();
        }
    }
    

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The action bar home button closes the screen; every other item goes to the base class.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping these references does not stop a thread that is still running.
        progressThread = null;
        progressRunnable = null;
    }
}
