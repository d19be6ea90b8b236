/*
 * Shows one test's scorecard as bar graphs and opens the answer book from the menu or a tapped
 * bar. onResume loads a ScorecardList with this activity as delegate, and ModelLoaded keeps the
 * first entry and, after a short background delay, selects the score segment. The segment listener
 * then rebuilds the graph from the shared fields values, verlabels, colors and horlabels. Both
 * answer-book paths go through loadAnswers, which runs a progress wheel on a worker thread.
 * mHandler1 changes the overlay's message after a full spin, and mHandler2 stops the wheel when
 * loading ends.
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
import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ScoreCardTestDetails;
import com.velvobex.model.SubjectLevelScoreCardData;
import com.velvobex.model.list.AnswerBookList;
import com.velvobex.model.list.ScorecardList;
import com.telvirix.common.GraphView;
import com.telvirix.common.SegmentedRadioGroup;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.app.AlertDialog;

public class TestWiseGraphActivity extends BaseActivity implements GraphView.GraphClickDelegate,ModelDelegates.ModelDelegate<ScoreCardTestDetails>
{

	SegmentedRadioGroup segmentText;
	TextView txtOverallRanking,txtOverallRank,txtLableHL;
	TextView txtMyAverage,txtClassAvg,txtMyAveragetext,txtClassAvgText,txtHL,txtTitle,txtMessage;
	/**
	 * Stays 0 when the launching intent has no "test_id" extra, and every lookup below then uses
	 * 0.
	 */
	int test_id = 0;
	String subject = "";
	ArrayList<String> verlabels = null;
	ArrayList<Double> values = null;
	ArrayList<String> colors = null;
	ArrayList<String> horlabels = null;
	LinearLayout graphLayout = null;
	ScoreCardTestDetails testDetailInfo = null;
	HorizontalScrollView hscroll;
	
	ProgressWheel progress;
	int progresscount = 0;
	Thread progressThread;
	Runnable progressRunnable;
	boolean running;
	RelativeLayout rl5,rl6,rlProgress;
	
	/**
	 * Chapter and question of the last tapped bar, set by OnGraphClick just before
	 * loadAnswers(true) reads them.
	 */
	int chapno=0,qid=0;
    ScorecardList list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_wise_graph);
		
		Bundle b = getIntent().getExtras();
		
		if(b!=null){
			if(b.containsKey("subject"))
			{
				subject = b.getString("subject");
			}
			if(b.containsKey("test_id")){
				test_id = b.getInt("test_id");
			}
		}
		
		// The title comes from locally held scorecard data; when nothing matches test_id, the
		// action bar keeps its default title.
		SubjectLevelScoreCardData	data = SubjectLevelScoreCardData.getInfobyTestId(test_id);
		if (data!=null) {
			action.setTitle(data.test_title);
			
		}
		
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		action.setDisplayShowTitleEnabled(true);
		
		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_test);
		txtOverallRanking = (TextView) findViewById(R.id.txtOverallRanking);
		txtOverallRank = (TextView) findViewById(R.id.txtOverallRank);
		txtLableHL = (TextView) findViewById(R.id.txtHL);
		txtMyAverage = (TextView) findViewById(R.id.txtMyAverageScore);
		txtClassAvg = (TextView) findViewById(R.id.txtClassAverageScore);
		txtMyAveragetext = (TextView) findViewById(R.id.txtMyAverage);
		txtClassAvgText = (TextView) findViewById(R.id.txtClassAverage);
		txtHL = (TextView) findViewById(R.id.txtHighestLowest);
		txtTitle = (TextView) findViewById(R.id.txtTitleGraph);
		graphLayout = (LinearLayout) findViewById(R.id.rlTestWiseGraph);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
		
		rl5 = (RelativeLayout) findViewById(R.id.rl5);
		rl6 = (RelativeLayout) findViewById(R.id.rl6);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		progress = (ProgressWheel) findViewById(R.id.progressBar);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage.setText("We are loading your Answer Key. It will take a few seconds.");
		// The overlay stays hidden until loadAnswers shows it while the answer book loads.
		rlProgress.setVisibility(View.GONE);
		
		segmentText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group==segmentText) {
					if (checkedId==R.id.button_score) {
						// Each graph load adds a new GraphView, so the container is emptied first
						// or graphs would stack.
						graphLayout.removeAllViews();		
						loadViewForScore();
						
					}
					else if(checkedId==R.id.button_time){
						values =new ArrayList<Double>();
						values =   GraphChapterDetails.getValuesChaptersTime(test_id);
						// If any chapter time is above 200, the time graph is refused and the
						// score segment is checked instead; that check fires this listener again,
						// which redraws the score graph.
						for (int i = 0; i < values.size(); i++) {
							if (values.get(i)>200) {
								Toast.makeText(getApplicationContext(), "Your time graph cannot be loaded right now, kindly check back later.",Toast.LENGTH_LONG).show();
								segmentText.check(R.id.button_score);
								return;
								
							}
						}
						graphLayout.removeAllViews();
							loadViewForTime();
					}
					
					
				}
			}

			
		});

		// Spins the progress wheel; reports a delay if loading outlasts the full loop
		progressRunnable = new Runnable() {
		      @Override
		      public void run() {
		    	// Set while the loop runs so loadAnswers does not start a second spinner thread
		    	// over this one.
		    	running = true;
		        // 361 steps of 108 ms each make a full run of about 39 seconds.
		        while (progresscount < 361) {
					progress.incrementProgress(30);
					progresscount++;
					
					try {

						Thread.sleep(108);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				// Reached with progresscount at 361 after an uninterrupted loop, which posts the
				// "taking longer" message to the main thread.
				if (progresscount >= 360) {
					mHandler1.sendEmptyMessage(0);
				}
				running = false;
				}
			};
			Utils.StartTracker(this);

	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		Utils.StopTracker(this);	
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// A fresh list is loaded each time the activity comes to the foreground, and the results
		// arrive in ModelLoaded or ModelLoadFailedWithError.
		list = new ScorecardList();
		try {
			showProgress();
			list.load(test_id,this);
		}
		 catch (Exception e) {
				
			 // Only a synchronous throw from load ends up here, so the spinner is hidden at once.
			 hideProgress();	e.printStackTrace();
			}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	  {

	    super.onCreateOptionsMenu(menu);
	    getSupportMenuInflater().inflate(R.menu.answerkey_menu,menu);
	    return super.onCreateOptionsMenu(menu);
	  }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	  {

	    switch (item.getItemId())
	      {
	    case R.id.AnswerBook:
	    	// false opens the answer book for the whole test rather than for a tapped chapter.
	    	loadAnswers(false);
	  		break;
	    case R.id.AreaOf:
	    	Intent strength = new Intent(TestWiseGraphActivity.this,TabAreaOfStudent.class);
	    	strength.putExtra("Type", "Simple");
	    	strength.putExtra("test_id", test_id);
			startActivity(strength);	    	  
	      break;
	      
	    case R.id.Summary:
	    	Intent q = new Intent(TestWiseGraphActivity.this,TabSummaryActivity.class);
	    	q.putExtra("isFromTestWise", true);
	    	q.putExtra("test_id", test_id);
	    	startActivity(q);
	    
	      break;
	      
	    case R.id.Index:
	    	ShowIndex();
	      break;
	      
	    case R.id.btnAction:
	   
	      // The item is consumed without any action, because the method returns true.
	      break;
	    case R.id.btnHelp:
		    ShowAlertOnHelp();
		    
		      break;
	      
	    case R.id.BackToHome:
	    	Intent home = new Intent(TestWiseGraphActivity.this, NewDashBoardActivity.class);
	    	// CLEAR_TOP reuses an existing dashboard and removes the activities above it, and
	    	// finish() drops this screen too.
	    	home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
			break;
	   
	      default:
	      // Ids not handled above, including home/up, go to the base class.
	      return super.onOptionsItemSelected(item);
	      }
	    return true;
	  }
	
	public void ShowAlertOnHelp() 
	{		   
		String message = "The test-wise views offer detailed analysis on your test performance as compared to classmates and offers guidance on which areas requires the most improvement. The views are organized in 2 categories:\nSCORE :  Your score in comparison to class performance\nTIME : Your time taken in comparison to class average";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(TestWiseGraphActivity.this);
		alt_bld.setMessage(message).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
																	
						// The dialog is not cancelable, so this button is the only way to close
						// it.
						dialog.cancel();
						}});
	AlertDialog alert = alt_bld.create();
	alert.setTitle("Help");
	alert.show();
	
	}
	/**
	 * Does nothing until ModelLoaded has set testDetailInfo. The vertical labels are the multiples
	 * of 5 from roundUp(max) down to 5; for a highest value of 47 the top is 55 and the labels are
	 * 55, 50, …, 5.
	 */
	public void loadViewForScore(){
		if (testDetailInfo!=null) {
			txtHL.setVisibility(View.VISIBLE);
			 txtLableHL.setVisibility(View.VISIBLE);
			txtMyAveragetext.setText("My Score (out of "+testDetailInfo.question_limit+")");
			txtClassAvgText.setText("Class Average Score");
			txtTitle.setText("Marks Scored (in %)");
			txtOverallRanking.setText(testDetailInfo.overAllRanking);
			txtMyAverage.setText(""+testDetailInfo.my_test_avg_score);
			txtClassAvg.setText(""+testDetailInfo.class_test_avg_score);
			txtHL.setText(testDetailInfo.highest_score+" / "+testDetailInfo.lowest_score);
			values =new ArrayList<Double>();
			double hi=0;
			values =  GraphChapterDetails.getValuesChaptersScore(test_id);
			verlabels = new ArrayList<String>();
			if (values!=null && values.size()>0) {
				hi =    Collections.max(values);
				
				
				for (int i = roundUp(hi); i >0; i--) {
					if (i%5==0) {
						verlabels.add(String.valueOf(i));
					}
					
				}
			}
			
			colors = new ArrayList<String>();
			// One color per bar, sized to the number of chapter values.
			colors = Utils.Instance().getColorArrayForGraph(values.size());
			horlabels = new ArrayList<String>();
			horlabels = GraphChapterDetails.getHorLableChaptersScore(test_id);
			int width = 0;
			// Each bar takes 60 px and the margins 80 px, with a floor of 420. For example, 5
			// chapters give 380, raised to 420, and 8 chapters give 560.
			width  = ((values.size()*50)+(10*values.size()))+80;
			if (width<=420) {
				width =420; 
			}
			// The container's current height is used, which is 0 if it has not been laid out yet.
			int hieght = graphLayout.getHeight();
			// Passes true here and false in loadViewForTime, the only difference between the two
			// constructor calls. Passing this as the delegate routes bar taps to OnGraphClick.
			GraphView graphView = new GraphView(TestWiseGraphActivity.this, values, colors,verlabels,horlabels, true,roundUp(hi),width,hieght,test_id,true,this);
			graphView.setTitle("");
			graphLayout.addView(graphView);
			
			
		}
	}
	/**
	 * Builds the same way as the score graph from chapter times, but hides the highest/lowest row
	 * and reuses the score graph's chapter labels.
	 */
	public void loadViewForTime(){
		if (testDetailInfo!=null) {
			values =new ArrayList<Double>();
			values =GraphChapterDetails.getValuesChaptersTime(test_id);
			
			txtMyAveragetext.setText("Average Time");
			txtClassAvgText.setText("Class Average Time");
			txtTitle.setText("Time Taken (in minutes)");
			txtOverallRanking.setText(testDetailInfo.overAllRanking);
			// The stored average times are converted to numbers and formatted as minutes for
			// display.
			txtMyAverage.setText(Utils.formatMin(Utils.ConvertToDouble(testDetailInfo.my_test_avg_time))+" min");
			txtClassAvg.setText(Utils.formatMin(Utils.ConvertToDouble(testDetailInfo.class_test_avg_time))+" min");
			txtHL.setVisibility(View.GONE);
			txtLableHL.setVisibility(View.GONE);
			double hi=0;
			verlabels = new ArrayList<String>();
			if (values!=null && values.size()>0) {
				hi =    Collections.max(values);
				
				
				for (int i = roundUp(hi); i >0; i--) {
					if (i%5==0) {
						verlabels.add(String.valueOf(i));
					}
					
				}
				
				
			}
			colors = new ArrayList<String>();
			colors = Utils.Instance().getColorArrayForGraph(values.size());
			horlabels = new ArrayList<String>();
			horlabels = GraphChapterDetails.getHorLableChaptersScore(test_id);
			int width = 0;
			width  = ((values.size()*50)+(10*values.size()))+80;
			if (width<=420) {
				width =420; 
			}
			int hieght = graphLayout.getHeight();
			GraphView graphView = new GraphView(TestWiseGraphActivity.this, values, colors,verlabels,horlabels, false,roundUp(hi),width,hieght,test_id,true,this);
			graphView.setTitle("");
			graphLayout.addView(graphView);
			
		}
	}
	/**
	 * Rounds up to a multiple of 5 and adds 5 more, so the axis top is 5 to under 10 above the
	 * input. For example, 47 gives ceil(9.4)=10, then 50, then 55; 45 gives 50; and 0 gives 5.
	 */
	public int roundUp(double num){
		int i =0;
		i=  (int) (Math.ceil(num/5)*5);
		i = i+5;
		return i;
	}
	
	/**
	 * Lists the test's chapter names in a dialog, where tapping any entry only closes it.
	 */
	public void ShowIndex() 
	{

		ArrayList<String> list = GraphChapterDetails.getChaptersName(test_id);
		String[] chap = new String[list.size()];
		for (int i = 0;i<list.size(); i++) {
			
			chap[i] = list.get(i);
		}
			
		
		AlertDialog.Builder builder = new AlertDialog.Builder(TestWiseGraphActivity.this);
		builder.setItems(chap, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			}).show();
			
	}
    /**
     * Created in a field initializer, so it runs on the main thread. The message changes only
     * while progressThread is still set, meaning mHandler2 has not yet stopped the wheel.
     */
    public Handler mHandler1 = new Handler() 
	{			    	
		public void handleMessage(Message msg) 
		{
			
			
			if(progressThread!=null){				
				txtMessage.setText("Sorry its taking a bit longer. Answer Key should begin shortly."); 
				}	
			
		}
		
	};
	/**
	 * Stops the spinner thread with stop() below API 14 and interrupt() otherwise, then resets the
	 * wheel and hides the overlay. Nulling the reference turns later mHandler1 messages into
	 * no-ops.
	 */
	public Handler mHandler2 = new Handler()
	{

		public void handleMessage(Message msg)
		{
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
	
	public void loadAnswers(final boolean isGraph)
	{
		
		// The running flag keeps a single spinner thread alive; a second call while it spins just
		// reuses the visible overlay.
		if (!running) 
		{
			rlProgress.setVisibility(View.VISIBLE);
			progresscount = 0;
			progress.resetCount();
			progressThread = new Thread(progressRunnable);
			progressThread.start();
		}
		  AnswerBookList list = new AnswerBookList();
		  try {
			list.load(new ModelDelegates.ModelDelegate<AnswerBookInfo>()
					{

				@Override
				public void ModelLoaded(ArrayList<AnswerBookInfo> list)

				{
					
					// Sent as a message so the overlay is changed on the main thread, whichever
					// thread delivers this callback.
					mHandler2.sendEmptyMessage(0);
					// The menu path passes test_id as Q_ID, and the graph path passes the tapped
					// chapter and question with isFromGraph.
					if (!isGraph) {
						Intent i = new Intent(TestWiseGraphActivity.this,TabAnswerBookActivity.class);
						i.putExtra("Q_ID", test_id);
						startActivity(i);
					}
					else{
						Intent intent = new Intent(TestWiseGraphActivity.this,TabAnswerBookActivity.class);
						intent.putExtra("chap_no", chapno);
						intent.putExtra("Q_ID", qid);
						intent.putExtra("isFromGraph", true);
						startActivity(intent);
					}
					
				}

				@Override
				public void ModelLoadFailedWithError(String error) {
					// A failure only stops the spinner, and no error is shown.
					mHandler2.sendEmptyMessage(0);
					
					
				}
			}, test_id);
			
		  } catch (Exception e) {
			mHandler2.sendEmptyMessage(0);
			e.printStackTrace();
		  	}
		
	}
		@Override
		public void OnGraphClick(int chap_no, int q_id,boolean isFromGraph) {
			// Stored in fields because loadAnswers reads them later inside its load callback.
			chapno = chap_no;
			qid = q_id;
			loadAnswers(true);
			
		}
		
		@Override
		public void ModelLoaded(ArrayList<ScoreCardTestDetails> list)
		{
			hideProgress();
			// A null or empty result leaves the graph area empty.
			if (list != null && list.size() > 0)
			{
				testDetailInfo = list.get(0);
				loadView load = new loadView();
				load.execute();
			}
		
		}
		@Override
		public void ModelLoadFailedWithError(String error)
		{
			hideProgress();
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
			
		}
		
		/**
		 * Sleeps 100 ms on a worker thread, then checks the score segment on the main thread, so
		 * the segment listener draws the score graph when the selection changes.
		 */
		public class loadView extends AsyncTask<Void, Void, Void>
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				segmentText.check(R.id.button_score);
			}

		}
	}
