/*
 * Runs a timed multiple-choice test for the quiz whose id arrives in the intent extras, keeping
 * each answer in the local store as the user moves between questions. onCreate loads the quiz and
 * its question list, LoadQue builds a QuestionView for index i, and the view's callbacks (QueNext,
 * QuePrevious, Onfinish, OnClear) save the shown answer before moving i and rebuilding the view.
 * Finishing, pausing or running out of time all submit through SaveMcqList.sendSaveMcqList. The
 * reply arrives in SaveMcqSuccessfully or SaveMcqFailedWithError, which update the quiz record,
 * clear local tables and load the scorecard. The index i, Q_info, view, isCompleted, the start and
 * end times and the static timer tc are shared across all these paths.
 */
package app.tga;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.AnswerInfo;
import com.velvobex.model.FltScoreCardTestDetails;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuestionBankInfo;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.ScoreCardTestDetails;
import com.velvobex.model.UserInfo;
import com.velvobex.model.list.FLTScorecardList;
import com.velvobex.model.list.SaveMcqList;
import com.velvobex.model.list.ScoreCardSubjectLevelList;
import com.velvobex.model.list.ScorecardList;
import com.velvobex.model.list.ScorecardTestDetailsList;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.ImagePopupView;
import com.telvirix.common.MultiDirectionSlidingDrawer;
import com.telvirix.common.Utils;
import com.telvirix.urlimageview.UrlImageViewCallback;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QuizActivity extends BaseActivity implements QuestionView.NextDelegate, ModelDelegates.SaveMcqDelegate {
	QuestionView view;
	/**
	 * Index into list of the question on screen; every navigation path sets it before calling
	 * LoadQue.
	 */
	int i=0;
	RelativeLayout rl,rlMain;
	/**
	 * Key from the "mcq_id" extra; Bundle.getLong gives 0 when the key is absent.
	 */
	long id=0;
	QuizInfo info=null;
	ArrayList<QuestionBankInfo> list=null;
	QuestionBankInfo Q_info=null;
	ArrayList<AnswerInfo> m_answer=null;
	TextView txtTimeCountDown,txtQueCount;
	String StartTime="";
	String endTime="";
	/**
	 * Static, so it outlives one activity instance; onCreate nulls it so the next onResume starts
	 * a fresh countdown for this test.
	 */
	static TimeCountDown tc;
	SaveMcqList saveMcq=null;
	MultiDirectionSlidingDrawer drawer;
	GridView grid;
	PopupWindow popup;
	/**
	 * Set each time LoadQue shows a question; the callbacks subtract it from the current time to
	 * get the per-question duration passed to saveanswer.
	 */
	long QueStartTime=0;
	long QueEndTime=0;
	long QueTimeStamp=0;
	/**
	 * Chooses between the completed branch and the paused branch in SaveMcqSuccessfully, so it
	 * must be set before sendSaveMcqList is called.
	 */
	boolean isCompleted=false;
	/**
	 * 0 routes results to the test-wise scorecard and graph; any other value uses the FLT
	 * scorecard and subject graph.
	 */
	int quiz_type=0;
	//for resume test
	boolean isResumeTest=false;
	ImageView imgZoom;
	String testCategory="New Test";
	/**
	 * Filled asynchronously once a question image finishes loading; until then a tap on imgZoom
	 * does nothing.
	 */
	Bitmap zoomBitmap;
    int width=0,height=0;
    /**
     * Copy of info.id used as the quiz key for every answer lookup.
     */
    int QUIZ_iD=0;
	/**
	 * Reads the extras, sizes the question grid, loads the quiz and its questions, picks the
	 * resume position and shows the first question; an empty question list ends the activity
	 * before any view setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		Bundle b = getIntent().getExtras();

		if(b!=null){
			id = b.getLong("mcq_id");
			if(b.containsKey("quiz_type")){
				quiz_type=b.getInt("quiz_type");
			}
			if(b.containsKey("isResume")){
				isResumeTest=b.getBoolean("isResume");
				if(isResumeTest)
				  testCategory="Resume Test";
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Keeps the display awake for the whole test; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		width=metrics.heightPixels;
		height=metrics.widthPixels;

		rlMain=(RelativeLayout) findViewById(R.id.rlMain);
		imgZoom=(ImageView) findViewById(R.id.imgZoom);

		drawer= (MultiDirectionSlidingDrawer)findViewById(R.id.drawer);
		grid=(GridView) findViewById(R.id.gridView1);
		// Integer division sets the column count from width, e.g. width 1280 gives (1280-53)/70 =
		// 17 columns of 55 px.
		int number=((width-53)/70);
		grid.setColumnWidth(55);
		grid.setHorizontalSpacing(5);
		grid.setVerticalSpacing(5); 
		grid.setNumColumns(number);


		// Because tc is static, clearing it here lets onResume create a new timer for this
		// instance.
		tc=null;

		// Collects the new AnswerInfo records that saveanswer creates during this session.
		m_answer=new ArrayList<AnswerInfo>();

		// The quiz record supplies subject, test_type, time_limit, completed and test_title used
		// throughout the activity.
		info=QuizInfo.getquizeByid(id);
		QUIZ_iD=info.id;//save quize id
		action.setTitle(info.subject);

		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		list=new ArrayList<QuestionBankInfo>();

		// test_type 1 gives the linear list, which is fetched without reference to info; any other
		// value draws random questions for this quiz.
		if(info.test_type==1){
			//get question acording to serial no.
			list=QuestionBankInfo.getlinearQuestionlist();
		}else{
			//get quetion acording to random order 
			list=QuestionBankInfo.getRandomQuestions(info);
		}

		if(list.size()<1){
			Toast.makeText(getApplicationContext()," No quetions.", 2).show();
			finish();
		}else{

			//check before attempts questions for showing from last question
			try {
				// Wrapped in try so a failed read of saved answers just leaves i at 0.
				ArrayList<AnswerInfo> m_temp=AnswerInfo.getAllAnswerByQuizId(info.id);
				// This resumes an unfinished quiz at the index equal to the number of answers
				// already stored. For example, 3 saved answers open index 3, the fourth question;
				// with every question answered, the last one opens.
				if(info.completed==0 && m_temp!=null && m_temp.size()>0){
					i=Math.min(m_temp.size(), list.size()-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Analytics event labelled "New Test" or "Resume Test" from the isResume extra.
			Utils.CreateEvent(QuizActivity.this,"Start Test", testCategory, info.test_title);
			rl=(RelativeLayout) findViewById(R.id.rlTest);
			txtTimeCountDown=(TextView) findViewById(R.id.txtCountDown);
			txtQueCount=(TextView)findViewById(R.id.txtQueCount);

			txtQueCount.setText("Que "+(i+1)+"/"+list.size());
			// The grid is rebuilt on every drawer open so its colours reflect answers saved since
			// the last open.
			drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					BindGrid();
				}
			});
			// Must run after rl and txtQueCount are assigned, since LoadQue adds the question view
			// to rl.
			LoadQue();
			imgZoom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(zoomBitmap!=null)
						showZoom(zoomBitmap);
				}
			});

			// Paired with StopTracker in onStop.
			Utils.StartTracker(QuizActivity.this);
		}
	}

	/**
	 * A new adapter over the full question list is set each time, which forces every cell to
	 * re-read its stored answer.
	 */
	public void BindGrid(){
		GridAdapter adapter=new GridAdapter(list);
		grid.setAdapter(adapter);

	}

	/**
	 * Dismisses any open popup, then shows the bitmap in a centred popup 60 px narrower and 100 px
	 * shorter than the display, e.g. 660 x 1180 on a 720 x 1280 screen.
	 */
	public void showZoom(Bitmap bitmap){
		if(popup!=null  && popup.isShowing()){
			popup.dismiss();
			popup=null;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int popheight  = displaymetrics.heightPixels;
		int popwidth   = displaymetrics.widthPixels;

		ImagePopupView vv=new ImagePopupView(QuizActivity.this, bitmap, new ImagePopupView.ImagePopUpDelegate() {
			@Override
			public void CancelPopup() {
				// Dismisses whichever popup the field refers to when Cancel is tapped.
				popup.dismiss();
			}
		});
		popup= new PopupWindow(vv,popwidth-60,popheight - 100);

		popup.showAtLocation(rlMain,Gravity.CENTER,0, 5);
	}

	/**
	 * Shows list.get(i): it reads that question's stored answer so the view can show the earlier
	 * choice, fills text or image and options, and labels the button by position; callers must
	 * empty rl and reset the old view first.
	 */
	public void LoadQue(){
		Q_info=new QuestionBankInfo();

		// A question view is built only when the list holds at least one question.
		if(list.size()>0){

			QueStartTime=System.currentTimeMillis();

			Q_info=list.get(i);

			// May be null when the question has not been answered yet.
			AnswerInfo info=AnswerInfo.getAnswerByQueId(Q_info.Que_id, QUIZ_iD);
			view=new QuestionView(QuizActivity.this, QuizActivity.this,info, Q_info.isNumeric);

			// A question string longer than two characters is shown as text; otherwise the
			// question is treated as an image at qimage.
			if(Q_info.Question.length()>2){
				view.setQueText(Q_info.Question);
			}else{
				
				view.setQueImage(Q_info.qimage);
				ImageView img=new ImageView(QuizActivity.this);
				
				//load the question image off-screen so it can be shown zoomed
				UrlImageViewHelper.setUrlDrawable(img, Q_info.qimage, new UrlImageViewCallback() {
					
					@Override
					public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url,
							boolean loadedFromCache) {
						Bitmap bm= ((BitmapDrawable)imageView.getDrawable()).getBitmap();
						if(bm!=null){

							zoomBitmap=bm;

						}
					}
				});
			}

			// Concatenation turns a null option into "null". If the four options spell
			// "ABCD" in any case, they are only letters, so the option texts are hidden and only
			// the answer letters show.
			String temp=Q_info.OptionOne+Q_info.OptionTwo+Q_info.OptionThree+Q_info.OptionFour;

			if(!temp.equalsIgnoreCase("ABCD")){
				view.setOptionText(("A. "+Q_info.OptionOne),"B. "+Q_info.OptionTwo,"C. "+Q_info.OptionThree, "D. "+Q_info.OptionFour);
				view.setAnsText("A","B","C","D");
				view.ChangeVisibility(true);
			}else{
				view.setAnsText("A","B","C","D");
				view.ChangeVisibility(false);
			}

			// Only the last index gets "Finish"; every other index gets "Save & Next".
			if(i==(list.size()-1)){
				view.setbtnText("Finish");
			}else{
				view.setbtnText("Save & Next");
			}
			rl.addView(view);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		Utils.StopTracker(QuizActivity.this);
	}
	@Override
	public void onResume(){
		super.onResume();
		// The test starts at the first resume; a return from the background keeps that start.
		if(StartTime.length()==0)
			StartTime=String.valueOf(System.currentTimeMillis());

		Calendar c = Calendar.getInstance();
		long currentTimeInMillies = c.getTimeInMillis();
		Date d=new Date();
		long milliesSinceStart=d.getTime();
		long diff=currentTimeInMillies-milliesSinceStart;
		// time_limit is minutes, possibly fractional, e.g. "30" gives 30*60*1000 = 1,800,000 ms
		// before diff is subtracted.
		long remaining=((long)(Utils.ConvertToDouble(info.time_limit.toString())*60*1000))-diff;

		// An existing timer is left running, so returning from the background continues the same
		// countdown.
		if(tc==null){

			tc=new TimeCountDown(remaining, 1000);
			tc.start();
		}

	}

	@Override
	public void onBackPressed() {
		ShowAlertOnBack("BACK");
	}
	@Override 
	public void onDestroy(){
		if(tc!=null)
			tc.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}



	@Override
	public void QueNext(String ans) {
		QueEndTime=System.currentTimeMillis();
		QueTimeStamp=(QueEndTime-QueStartTime);
		saveanswer(ans,Q_info,QueTimeStamp);
		rl.removeAllViews();
		view.reset();
		if(i<list.size()){
			i++;
			txtQueCount.setText("Que "+(i+1)+"/"+list.size());
		}
		LoadQue();	
	}
	@Override
	public void Onfinish(String ans) {
		QueEndTime=System.currentTimeMillis();
		QueTimeStamp=(QueEndTime-QueStartTime);
		Q_info=new QuestionBankInfo();
		if(list.size()>0){
			Q_info=list.get(i);
			saveanswer(ans,Q_info,QueTimeStamp);
		}

		endTime="";
		endTime=String.valueOf(System.currentTimeMillis());
		saveMcq=new SaveMcqList();
		try {
			showProgress(true);
			isCompleted=true;
			saveMcq.sendSaveMcqList(QuizActivity.this,info.id, StartTime, endTime, UserInfo.getUser().Login_Id,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(tc!=null)
			tc.cancel();
	}
	@Override
	public void QuePrevious(String ans) {
		QueEndTime=System.currentTimeMillis();
		QueTimeStamp=(QueEndTime-QueStartTime);
		saveanswer(ans,Q_info,QueTimeStamp);
		rl.removeAllViews();
		view.reset();
		if(i>0){
			i--;
			txtQueCount.setText("Que "+(i+1)+"/"+list.size());
		}
		LoadQue();
	}

	@Override
	public void OnClear(String ans) {
		QueEndTime=System.currentTimeMillis();
		QueTimeStamp=(QueEndTime-QueStartTime);
		Q_info=new QuestionBankInfo();
		if(list.size()>0){
			Q_info=list.get(i);
			saveanswer(ans,Q_info,QueTimeStamp);
		}
	}


	  /**
	   * Formats remaining milliseconds as "hh : mm : ss" on the UI thread, e.g. 3,725,000 ms is
	   * 3725 s, so sec = 5, diffInSeconds becomes 62, min = 2, hrs = 1, giving "01 : 02 : 05".
	   */
	  public void displayText(final long millies){
		    runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		   		    if (millies>0) {
		   		        int diffInSeconds = (int) (millies / 1000);
		   		        long sec = diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds;
		   		        // The assignment inside the condition turns diffInSeconds into whole
		   		        // minutes, which the hours line below then divides by 60.
		   		        long min = (diffInSeconds = (diffInSeconds / 60)) >= 60 ? diffInSeconds % 60 : diffInSeconds;
		   		        long hrs = (diffInSeconds / 60);
		   		    	String hr=String.valueOf(hrs);
		   		    	// Only single digits are padded, so hours of 100 or more print with all
		   		    	// their digits.
		   		    	if(hr.length()==1){
		   		    		hr="0"+hr;
		   		    	}
		   		    	String mn=String.valueOf(min);
		   		    	if(mn.length()==1){
		    		    	mn="0"+mn;

		   		    	}
		   		    	String sc=String.valueOf(sec);
		   		    	if(sc.length()==1){
		   		    	  sc="0"+sc;

		   		    	}
		    		    txtTimeCountDown.setText(hr+" : "+mn+" : "+sc);
		    		   
		   		    } else {

		    		    txtTimeCountDown.setText("00 : 00 : 00");
		   		    }
		     }
		    });
		  }
	
	   /**
	    * Three-way exit dialog: Yes opens a second confirmation that reports the attempt count,
	    * Pause saves and pauses at once, No just closes.
	    */
	   public void ShowAlertOnBack(String type){
		   AlertDialog.Builder alertDialog = new AlertDialog.Builder(this); 
			alertDialog.setTitle("Alert");
			alertDialog.setMessage("Are you sure want to exit?");
			alertDialog.create();
			alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					showAlertONYes();
					dialog.cancel();
				}
			});
			alertDialog.setNeutralButton("Pause",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					PauseTest();
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alertDialog.show();
	   }
	   
	   /**
	    * Submits with completion flag 0 and isCompleted false, so SaveMcqSuccessfully stores the
	    * remaining time and keeps the quiz open for a later resume.
	    */
	   public void PauseTest(){
		   Utils.CreateEvent(QuizActivity.this,"Pause Test",testCategory,info.test_title);
		   isCompleted=false;
		   endTime="";
		   endTime=String.valueOf(System.currentTimeMillis());
		   saveMcq=new SaveMcqList();
		   try {
			showProgress();
			saveMcq.sendSaveMcqList(QuizActivity.this, info.id, StartTime, endTime, UserInfo.getUser().Login_Id,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(tc!=null)
		   tc.cancel();
	   }
	   
	   /**
	    * Same submission as Onfinish with flag 1, but it does not save the answer currently on
	    * screen first.
	    */
	   public void FinishTest(){
		   Utils.CreateEvent(QuizActivity.this,"Finish Test",testCategory,info.test_title);
		   isCompleted=true;
		   endTime="";
		   endTime=String.valueOf(System.currentTimeMillis());
		   saveMcq=new SaveMcqList();
		   try {
			  
			   showProgress();
			saveMcq.sendSaveMcqList(QuizActivity.this, info.id, StartTime, endTime,  UserInfo.getUser().Login_Id,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(tc!=null)
		    tc.cancel();
	   }

	/**
	 * Counts stored answers for this quiz with non-empty text, e.g. "You have attempted 7
	 * questions out of 20", and asks again before finishing; the dialog cannot be cancelled.
	 */
	public void showAlertONYes(){
		
		ArrayList<AnswerInfo> m_ans=AnswerInfo.getAllAnswerByQuizId(info.id);
		int attemnted=0;
		for (AnswerInfo answerInfo : m_ans) {
			if(answerInfo.answer!=null && answerInfo.answer.length()>0)
				attemnted++;
		}
				
		String message = "You have attempted "+attemnted+" questions out of "+list.size()+". Are you sure want to exit?";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(message).setCancelable(
		false).setPositiveButton("Yes",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {

			FinishTest();
		      // Action for 'Yes' Button
		dialog.cancel();
		}
		}).setNegativeButton("No",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
		// Action for 'NO' Button
		dialog.cancel();
		}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Alert");
		alert.show();

	}
	   /**
	    * Non-cancellable confirmation that leads to PauseTest only on Yes.
	    */
	   public void showAlertONPause(){
		   String message = "Would you like to save your answers and pause the test now?";
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage(message).setCancelable(
			false).setPositiveButton("Yes",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				PauseTest();
			      // Action for 'Yes' Button
			dialog.cancel();
			}
			}).setNegativeButton("No",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			// Action for 'NO' Button
			dialog.cancel();
			}
			});
			AlertDialog alert = alt_bld.create();
			alert.setTitle("Alert");
			alert.show();
	  
		}
	   /**
	    * Shown once the scorecard loads; Yes opens the result graph chosen by quiz_type with
	    * "test_id", No returns to the dashboard clearing activities above it, and both end this
	    * activity.
	    */
	   public void showAlertComplete(){
		   String message = "Thank you for taking the test. Your result will be ready shortly , Do you want to view results now?";
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage(message).setCancelable(
			false).setPositiveButton("Yes",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if(quiz_type==0){
					Intent i=new Intent(QuizActivity.this,TestWiseGraphActivity.class);
					i.putExtra("test_id", info.id);
					startActivity(i);
				}
				else{
					Intent i=new Intent(QuizActivity.this,FLTSubjectGraphActivity.class);
					i.putExtra("test_id", info.id);
					startActivity(i);
				}
				
				finish();
			
			}
			}).setNegativeButton("No",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			// Action for 'NO' Button
			dialog.cancel();
			Intent i=new Intent(QuizActivity.this,NewDashBoardActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			}
			});
			AlertDialog alert = alt_bld.create();
			alert.setTitle("Alert");
			alert.show();
	  
		}
	    /**
	     * Called by the timer's onFinish; isCompleted is set before the dialog, and its only
	     * button submits with flag 1, so the user cannot continue the test.
	     */
	    public void ShowAlertOnCountDownComplete(){
		   isCompleted=true;
			String message = "Time is over.\nYour test is force fully stoped.";
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage(message).setCancelable(
			false).setPositiveButton("Yes",
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

                endTime="";
    		    endTime=String.valueOf(System.currentTimeMillis());
    		    saveMcq=new SaveMcqList();
				try {
					showProgress();
			        saveMcq.sendSaveMcqList(QuizActivity.this, info.id, StartTime, endTime, UserInfo.getUser().Login_Id,1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    dialog.cancel();
			}
			});
			AlertDialog alert = alt_bld.create();
			alert.setTitle("Alert");
			alert.show();
	  
		}
	   
	   public void saveanswer(String ans,
			   QuestionBankInfo Q_info,long timestamp) {
		   // The record is found by question id and quiz id. An existing record gets only its
		   // answer and isNumeric updated, and keeps its first timestamp.
		   if(AnswerInfo.getAnswerByQueId(Q_info.Que_id,QUIZ_iD)!=null){
			 AnswerInfo temp= AnswerInfo.getAnswerByQueId(Q_info.Que_id,QUIZ_iD);
			 
			 temp.isNumeric=Q_info.isNumeric;
			 temp.answer=ans;
			 
			 try {
				temp.save();
			} catch (ActiveRecordException e) {
				e.printStackTrace();
			} 
		   }else{
			   try {	   
					// New records also store Quiz_id, the question id and the elapsed milliseconds
					// as text, and are added to m_answer.
					AnswerInfo answer_info = VelvoBexApplication.Connection().newEntity(AnswerInfo.class);
					
					answer_info.answer=ans;
					answer_info.isNumeric=Q_info.isNumeric;
					answer_info.QueBankInfo_id=Q_info.Que_id;
					answer_info.Quiz_id=info.id;
					answer_info.timestamp=String.valueOf(timestamp);		 
					
					m_answer.add(answer_info);
					answer_info.save();
				} catch (ActiveRecordException e) {
					e.printStackTrace();
				}
		   }
		  
	   }
	   
	
	@Override
	public void SaveMcqSuccessfully(String success) {

		boolean offline = false;
		
		Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
		// Offline is detected only by this exact message text, compared ignoring case.
		if(success!=null && success.length()>0 && success.equalsIgnoreCase("No connection detected. Answers are saved locally. Please restore connection to submit answers and check results."))
		{
		offline=true;
		}
		//mark the student as having appeared in a linear test
		try {
			// Only linear quizzes (test_type 1) have their record updated here.
			if(info.test_type==1){
			info.StudentAppear=true;
			
			if(isCompleted){
			   info.completed=1;	
			}else{
			   info.completed=0;
			   //calculate remaning test time in milliseconds
			   double temp=(Utils.ConvertToDouble(endTime)-Utils.ConvertToDouble(StartTime));
			   double remaining_time=(Utils.ConvertToDouble(info.time_limit)*60*1000)-temp;
			   //convert time into minutes and seconds
			   int seconds=(int) ((remaining_time/1000) %60);
			   // Seconds are removed before dividing, so 725,000 ms gives seconds 5 and minutes
			   // 12.
			   int minutes=(int)(((remaining_time-seconds)/1000)/60);
				//reset time_limit, in minutes as onResume reads it: 12 minutes 5 seconds is "12.08"
				info.time_limit="";
				info.time_limit=String.format(Locale.US, "%.2f", minutes+seconds/60.0);
			   
			   if(offline)
				   info.isinOfflineMode=true;
			   else
				   info.isinOfflineMode=false;
			}
			info.save();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A finished test clears stored answers and all four scorecard tables, then reloads the
		// scorecard, whose callback shows the completion dialog; offline there is no scorecard
		// reply to wait for, so the activity ends here.
		if(isCompleted){
		   AnswerInfo.deleteAnserInfo();
		   ScorecardList.clearDB();
			ScorecardTestDetailsList.clearDB();
			FLTScorecardList.clearDB();
			ScoreCardSubjectLevelList.clearDB();
		   loadScorecard();
		   if(offline)
		   finish();
		   
		}
		else{
			hideProgress();
			// Offline answers are kept locally so they can be submitted when the connection
			// returns.
			if(!offline)
			AnswerInfo.deleteAnserInfo();
			finish();
		}

	}

	@Override
	public void SaveMcqFailedWithError(String error) {
		hideProgress();
		Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
		finish();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.quiz_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			ShowAlertOnBack("HOME");
			break;
		case R.id.btnPause:
			showAlertONPause();
			break;
		case R.id.btnFinish:
			showAlertONYes();
			break;
		default:
			isSelected=super.onOptionsItemSelected(item);
			break;
		}
		return isSelected;
	}
	/**
	 * Vibrates for one second, logging any failure, and posts a notification that opens the graph
	 * chosen by quiz_type for the given id; the message converted to an int serves as both request
	 * code and notification id, so equal messages replace one another.
	 */
	private void ShowNotification(Context context, String message,int id) {
		try {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 1000 milliseconds
			v.vibrate(1000);
		} catch (Exception e) {
			Utils.LogException(e);
		}
		// get a reference to the NotificationManager:
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		// instantiate the notification
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "StudyHub Message Received";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);

		// define the notification's message and PendingIntent:
		CharSequence contentTitle = "StudyHub Message Received";
		CharSequence contentText = message;
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent notificationIntent;
		if(quiz_type==0){
			notificationIntent = new Intent(context, TestWiseGraphActivity.class);
			notificationIntent.putExtra("test_id", id);
		}else{
			notificationIntent = new Intent(context, FLTSubjectGraphActivity.class);
			notificationIntent.putExtra("test_id", id);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context,Utils.ConvertToInt(message), notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);

		notification.defaults=notification.flags |=Notification.FLAG_AUTO_CANCEL;

		// pass the Notification to the NotificationManager:
		mNotificationManager.notify(Utils.ConvertToInt(message), notification);
	}

	/**
	 * Loads the scorecard type chosen by quiz_type; success shows the completion dialog, while an
	 * error only hides progress and leaves the activity open.
	 */
	public void loadScorecard()
	{
		if(quiz_type==0){
		ScorecardList list=new ScorecardList();
		try {
			list.load(info.id, new ModelDelegates.ModelDelegate<ScoreCardTestDetails>() {

				@Override
				public void ModelLoadFailedWithError(String error) {
					
					hideProgress();
				}

				@Override
				public void ModelLoaded(
						ArrayList<ScoreCardTestDetails> list) {
					hideProgress();
					showAlertComplete();
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }else{
		  FLTScorecardList list=new FLTScorecardList();
			try {
				list.load(info.id, new ModelDelegates.ModelDelegate<FltScoreCardTestDetails>() {

					@Override
					public void ModelLoadFailedWithError(String error) {
						
						hideProgress();
					}

					@Override
					public void ModelLoaded(
							ArrayList<FltScoreCardTestDetails> list) {
						showAlertComplete();
						hideProgress();
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
	  }
	  }
	/**
	 * Question-number grid for the drawer: each cell shows position+1, green when a non-empty
	 * answer is stored for that question and white otherwise.
	 */
	public  class GridAdapter extends BaseAdapter{

		ArrayList<QuestionBankInfo> m_list=new ArrayList<QuestionBankInfo>();
		public GridAdapter(ArrayList<QuestionBankInfo> m_list){ 
			this.m_list=m_list;
		}
		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A fresh holder is filled only for a newly inflated row; a recycled row uses the
			// holder from its tag.
			GridViewHolder holder=new GridViewHolder();

			if(rowView==null){
				rowView= getLayoutInflater().inflate(R.layout.quiz_grid_item, parent, false);
				rowView.setTag(holder);
				holder.rl=(LinearLayout)  rowView.findViewById(R.id.rl_quiz_grid_item);
				holder.txt=(TextView) rowView.findViewById(R.id.txtRound);

			}else{
				holder=(GridViewHolder) rowView.getTag();
			}


			QuestionBankInfo info=m_list.get(position);
			AnswerInfo answer=AnswerInfo.getAnswerByQueId(info.Que_id,QUIZ_iD);			


			boolean isDisplay=false;
			if(answer!=null){
				if(answer.answer!=null && answer.answer.length()>0){
					isDisplay=true;
				}
			}


			holder.txt.setText(""+(position+1));
			if(isDisplay){
				holder.txt.setBackgroundResource(R.drawable.rounded_text_view_green);
			}else{
				holder.txt.setBackgroundResource(R.drawable.rounded_textview_white);		
			}

			holder.rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a number saves the answer shown and jumps straight to that question index.
					QueEndTime=System.currentTimeMillis();
					QueTimeStamp=(QueEndTime-QueStartTime);
					// Saves the answer from the view on screen for Q_info before i changes, so
					// jumping away keeps it.
					saveanswer(view.getAnswer(),Q_info,QueTimeStamp);
					rl.removeAllViews();
					view.reset();
					i=position;
					txtQueCount.setText("Que "+(i+1)+"/"+list.size());
					LoadQue();
					// Closes the drawer after the chosen question is shown.
					drawer.close();

				}
			});

			return rowView; 
		}

	}




	/**
	 * Caches the cell's layout and number text so recycled rows skip findViewById.
	 */
	public static class GridViewHolder
	{
		LinearLayout rl;
		TextView txt;
	}

	/**
	 * Ticks once a second into displayText; at the end it shows zero and opens the forced-submit
	 * dialog.
	 */
	class TimeCountDown extends CountDownTimer {
		public TimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			displayText(0);
			ShowAlertOnCountDownComplete();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			displayText(millisUntilFinished);
		}
	}

	/**
	 * Same popup logic as showZoom, for a bitmap supplied through the question view's delegate
	 * call.
	 */
	@Override
	public void OnZoomButoonClick(Bitmap bitmap) {
		if(popup!=null  && popup.isShowing()){
			popup.dismiss();
			popup=null;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int popheight  = displaymetrics.heightPixels;
		int popwidth   = displaymetrics.widthPixels;

		ImagePopupView vv=new ImagePopupView(QuizActivity.this, bitmap, new ImagePopupView.ImagePopUpDelegate() {

			@Override
			public void CancelPopup() {
				popup.dismiss();
			}
		});
		popup= new PopupWindow(vv,popwidth-60,popheight - 100);

		popup.showAtLocation(rlMain,Gravity.CENTER,0, 5);
	}



}
