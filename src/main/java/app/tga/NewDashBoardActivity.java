/*
 * Builds the post-login dashboard: a nine-tile grid that opens feature screens, a header with the
 * user's name and class, and, for demo users who have not uploaded contact data, a form that
 * submits name, email, phone and role. onCreate reads the current UserInfo; if there is none, the
 * activity finishes without wiring anything. Otherwise it binds views, preloads today's question
 * when none is cached, installs the grid adapter and sends a push-registration request. The images
 * and titles arrays are indexed by the same grid position, and that position also selects the
 * target activity in the adapter's click handler. The options menu drives logout, profile and
 * chat, and Back on an unfinished demo asks for confirmation.
 */
package app.tga;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.LoginInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuestionOfTheDay;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewDashBoardActivity extends BaseActivity {

	/**
	 * images and titles must stay the same length and order: getCount uses images.length while
	 * getView indexes titles with the same position, so an extra image would read past the end of
	 * titles.
	 */
	int[] images = { R.drawable.subjects_new,R.drawable.mcq_new, R.drawable.ic_flt,R.drawable.score_card_new, R.drawable.discussions_new,
			R.drawable.qod_new, R.drawable.calendar_new, R.drawable.latest_feed_new,R.drawable.msg_board_new };
	
	String[] titles = { "Subjects","Tests","Full Tests", "Scorecard","Discussions","QOD","Calendar", "Latest Feeds","Message Board"};
	GridView gridview;
	CustomAdapter adapter;
	/**
	 * Screen size in pixels, filled in onCreate; width/3 sizes every grid tile.
	 */
	int height, width;
	/**
	 * Written by getResizedBitmap or scaleImage; final_height then becomes the ImageView's layout
	 * height in scaleImage.
	 */
	int final_height, final_width;
	/**
	 * Taken from the launching intent's "isFromOther" extra; when true and isLogin() is false,
	 * onCreate starts LoginActivity and passes the flag on.
	 */
	boolean isFromOther = false;
	
	EditText edtEmail, edtName, edtPhone;
	Button btnSubmit;
	RadioButton rbStudent, rbInstructor;
	LinearLayout llDemo;
	ImageView imgProfile;
	TextView txtInstitute, txtStudentName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dashboard);

		action.setTitle("Dashboard");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		
		// getExtras() can return null when the activity is started without extras, so the key
		// check is guarded.
		Bundle b = getIntent().getExtras();
		if(b != null && b.containsKey("isFromOther"))
			isFromOther = b.getBoolean("isFromOther");
				
		 edtEmail     = (EditText) findViewById(R.id.edtEmail); 
		 edtName      = (EditText) findViewById(R.id.edtName);
		 edtPhone     = (EditText) findViewById(R.id.edtPhone);
		 btnSubmit    = (Button) findViewById(R.id.btnSubmit);
		 rbStudent    = (RadioButton) findViewById(R.id.rbStudent);
		 rbInstructor = (RadioButton) findViewById(R.id.rbInstructor);
		 llDemo       = (LinearLayout) findViewById(R.id.llDemo);
		 gridview = (GridView) findViewById(R.id.gridMenu);
		 imgProfile =(ImageView) findViewById(R.id.imgProfile);
		 txtStudentName =(TextView) findViewById(R.id.txtStudentName);
		 txtInstitute = (TextView) findViewById(R.id.txtInstitute);
		
		UserInfo user = UserInfo.getUser();
		
		if(user != null)
		{
			// The demo form is shown only to demo users without uploaded data; for a non-demo user
			// the visibility set in the layout stands.
			if(user.isDemo)
			{
				if(!user.isDataUpload)
				{
					llDemo.setVisibility(View.VISIBLE);
					edtName.requestFocus();
				}
				else
					llDemo.setVisibility(View.GONE);
			}
			// Starting LoginActivity does not finish this activity, so the dashboard below is
			// still built.
			if (isFromOther && !isLogin()) {
				Intent i = new Intent(this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("isFromOther", isFromOther);
				startActivity(i);
				
			}
			imgProfile.setImageDrawable(getImage());
			// Today's question is requested only when none is cached; the date string uses
			// yyyy-MM-dd in the device's default time zone.
			if(QuestionOfTheDay.getQOD() == null)
			{
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(d);
				QuestionOfTheDay qod = new QuestionOfTheDay();
				qod.loadFromService(date);
			}
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;
			// setTextSize takes sp, so dividing by density shrinks text on dense screens, e.g.
			// density 2.0 gives 36/2 = 18 sp for the institute and 30/2 = 15 sp for the name.
			txtInstitute.setTextSize(36 / displaymetrics.density);
			txtStudentName.setTextSize(30 / displaymetrics.density);
			
			// Falls back to UserName when StudentName is null or empty.
			if(user.StudentName != null && user.StudentName.length()>0){
				txtStudentName.setText("Welcome "+user.StudentName);
			}else{
				txtStudentName.setText("Welcome "+user.UserName);
			}
			txtInstitute.setText(UserInfo.getUser().classname);

			adapter = new CustomAdapter();
			gridview.setAdapter(adapter);

			 btnSubmit.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									saveDemo();
								}
							});
			 
			 llDemo.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					System.out.println("hi");
				}
			});
			 setRegistrationIntent();
			 Utils.StartTracker(this);
		}
		else
			finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}
	
	/**
	 * Feeds the grid one tile per entry of images; getItem and getItemId both return the position
	 * itself, so items carry no data beyond their index.
	 */
	public class CustomAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View rowView=convertView;
	        // A new holder is created on every call, but for a recycled view it is replaced by the
	        // one stored as its tag; only freshly inflated views run the child lookups.
	        ViewHolder holder = new ViewHolder();
	        
	        if (rowView==null)
	        {
	            LayoutInflater inflater=getLayoutInflater();
	            rowView= inflater.inflate(R.layout.grid_item, parent, false);
	            rowView.setTag(holder);
	            
	            holder.txtTitle= (TextView) rowView.findViewById(R.id.txtTitle);
	            holder.img=(ImageView) rowView.findViewById(R.id.img);
	            holder.rl = (RelativeLayout) rowView.findViewById(R.id.rl_grid_item);
	            holder.rlitem = (RelativeLayout) rowView.findViewById(R.id.rlMessageBoard);
	            
	        }
	        else
	        	holder = (ViewHolder) rowView.getTag();
	        
	        // Forces each tile into a square one third of the screen width, e.g. a 720 px wide
	        // screen gives 240 × 240 px tiles.
	        holder.rlitem.setLayoutParams(new RelativeLayout.LayoutParams(width/3, width/3));
	        holder.img.setImageResource(images[position]);
	        holder.txtTitle.setText(titles[position]);
	        // The listener is replaced on every bind so that a recycled view opens the screen for
	        // its current position, not the one it was first built for.
	        holder.rl.setOnClickListener(new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
					
	        		// Position maps to titles: 0 Subjects, 1 Tests, 3 Scorecard, 4 Discussions, 5
	        		// QOD, 6 Calendar, 7 Latest Feeds, 8 Message Board; position 2 (Full Tests)
	        		// has no branch of its own and reaches the final else, which opens
	        		// FLTActivity.
	        		if(position == 0)
	        		{
	        			Intent subjectAct = new Intent(NewDashBoardActivity.this,
								SubjectListActivity.class);
	        			startActivity(subjectAct);
	        		}
					else if(position == 1)
					{
						startActivity(new Intent(NewDashBoardActivity.this, MCQSubjectLevelActivity.class));
					}
					else if(position == 3)
					{
						startActivity(new Intent(NewDashBoardActivity.this, ScoreCardSubjectsActivity.class));
					}
					else if(position == 4)
					{
						
						startActivity(new Intent(NewDashBoardActivity.this, DiscussionListActivity.class));
					}
					else if(position == 5)
					{
						// The QOD tile goes through the time-window check instead of opening a
						// screen directly.
						checkForQodDuration();
					}
					
					else if(position == 6)
					{
						startActivity(new Intent(NewDashBoardActivity.this, CalenderActivity.class));
					
					}
					else if(position == 7)
					{
						startActivity(new Intent(NewDashBoardActivity.this, FeedActivity.class));
					}
					else if (position== 8) {
						Intent subjectAct = new Intent(NewDashBoardActivity.this,
								MessageBoardActivity.class);
						startActivity(subjectAct);
					}
					else
					{
						startActivity(new Intent(NewDashBoardActivity.this, FLTActivity.class));
					}
				}
			});
	     
	        return rowView;
	    }
	}
	/**
	 * Caches a tile's child views; it is stored as the inflated view's tag so recycled views skip
	 * findViewById.
	 */
	public static class ViewHolder
	{
		public TextView txtTitle;
		public ImageView img;
		public RelativeLayout rl, rlitem;
		
	}
	
	/**
	 * The drawable is cast to BitmapDrawable, so it must be one. The bitmap is scaled down to the
	 * screen width, keeping its aspect ratio, only when wider than the screen; otherwise its own
	 * size is recorded in final_width and final_height. The layout height is then set from
	 * final_height.
	 */
	private void scaleImage(ImageView view)
	{
	    // Get the ImageView and its bitmap
	    Drawable drawing = view.getDrawable();
	    if (drawing==null) {
	        return;
	    }
	    Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();
	    if (bitmap == null) {
	        return;
	    }

	    // Get current dimensions
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();

	    //Get the width of the Device screen.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Converts the pixel width to dp and back through dpToPx, e.g. 1080 px at density 3.0
		// gives 360 dp and then 1080 px again; the int cast can lose a fraction, so the result may
		// be slightly below widthPixels.
		int screen_width = (int) (displaymetrics.widthPixels / displaymetrics.density);
		int screen_px = dpToPx(screen_width);
		
		Bitmap yourBitmap = bitmap;
		
	    	if (width > screen_px) {
				yourBitmap = getResizedBitmap(yourBitmap, screen_px);
			} else {
				final_height = height;
				final_width = width;
		}
	    BitmapDrawable result = new BitmapDrawable(yourBitmap);

	    view.setImageDrawable(result);

	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
	    params.width =screen_width;
	    params.height = final_height;
	    view.setAdjustViewBounds(true);
	    view.setScaleType(ImageView.ScaleType.FIT_START);
	    view.setLayoutParams(params);
	   
	}
	
	/**
	 * Rounds dp × density to the nearest pixel using the application context's density, e.g. 10 dp
	 * at 1.5 gives 15 px.
	 */
	private int dpToPx(int dp)
	{
	    float density = VelvoBexApplication.getContext().getResources().getDisplayMetrics().density;
	    return Math.round((float)dp * density);
	}
	
	/**
	 * Keeps the aspect ratio: a 2000×1000 bitmap resized to 1080 gives aspect 2.0, height 540 and
	 * a scale of 0.54 on both axes. As a side effect it stores the new size in final_width and
	 * final_height, which scaleImage reads afterwards.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float aspect = (float)width / height;
	    float scaleWidth =(float)newWidth;
	    float scaleHeight = scaleWidth / aspect;
	 // resize the bit map
	    this.final_height=(int)scaleHeight;
	    this.final_width=(int)scaleWidth;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth / width, scaleHeight / height);
	 // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
	                       matrix, true);
	    return resizedBitmap;
	}

	/**
	 * The pressed state must be added before the empty state set, because StateListDrawable uses
	 * the first matching entry and the empty set matches every state.
	 */
	public void selector(ImageView b, int pressed_image, int normal_image)
	{
		StateListDrawable states = new StateListDrawable();

		Drawable img = getResources().getDrawable(pressed_image);
		states.addState(new int[] { android.R.attr.state_pressed }, img);
		img = getResources().getDrawable(normal_image);
		states.addState(new int[] {}, img);
		b.setBackgroundDrawable(states);
	}
	
	/**
	 * Without a connection, logout only shows a toast. With a null user, local state is cleared at
	 * once without calling the service; otherwise clearing waits for the "logout" call to succeed.
	 */
	public void logout() {

		if (NetworkConnectivity.isConnected()) {
			showProgress();
			ServiceHelper helper = new ServiceHelper("logout");
			UserInfo user = UserInfo.getUser();
			if(user == null)
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("username", "");
				edit.commit();
				startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				SessionStore.clear(NewDashBoardActivity.this);
				finish();
			}
			else
			{
				helper.addParam("login_id", user.Login_Id);
				helper.call(new ServiceHelper.ServiceHelperDelegate() {

					@Override
					public void CallFinish(ServiceResponse res) {
						
						hideProgress();
						
						// On an error response the progress is hidden but the stored username and
						// session are kept, so the user stays logged in.
						if (!res.isError()) {
							
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(NewDashBoardActivity.this);
							SharedPreferences.Editor edit = settings.edit();
							edit.putString("username", "");
							edit.commit();
							DeleteIcon();
							startActivity(new Intent(NewDashBoardActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							SessionStore.clear(NewDashBoardActivity.this);
							finish();
						}
					}

					@Override
					public void CallFailure(String ErrorMessage) {
						hideProgress();
						Toast.makeText(getApplicationContext(), ErrorMessage, Toast.LENGTH_LONG).show();

					}
				});
			}
			
		} else {
			Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The current time and both bounds are all parsed through the same HH:mm format, so they fall
	 * on the same day and compare by clock time alone. The window is exclusive: at exactly 9:00 or
	 * 17:00 the outside-window branch runs.
	 */
	private void  checkForQodDuration()
	{
		Date date = new Date();
		    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		    String formattedTime = sdf.format(date);
		    date = parseDate(formattedTime);
		
		    Date dateCompareOne = parseDate("9:00");
		    Date dateCompareTwo = parseDate("17:00");
		    
		    if ( dateCompareOne.before( date ) && dateCompareTwo.after(date) ) {
		    	
		    	QuestionOfTheDay qod = QuestionOfTheDay.getQOD();
		    	if(qod != null)
		    	{
		    		// A selected_answer of -1 counts as already attempted, like answer_given being
		    		// true; only a cached, unanswered question, or none cached, opens
		    		// QuestionOfDayActivity.
		    		if(qod.selected_answer == -1)
		    		{
		    			Toast.makeText(getApplicationContext(), "Sorry. You can attempt Question of the Day only once." , Toast.LENGTH_LONG).show();
		    		}
		    		else if(!qod.answer_given)
		    		{
		    			startActivity(new Intent(NewDashBoardActivity.this, QuestionOfDayActivity.class));
		    		}
		    		else
		    			Toast.makeText(getApplicationContext(), "Sorry. You can attempt Question of the Day only once." , Toast.LENGTH_LONG).show();
		    	}
		    	else
				{
					startActivity(new Intent(NewDashBoardActivity.this, QuestionOfDayActivity.class));
				}
		    }
			else
			{
				// Outside the window, results are shown only if a question is cached; otherwise a
				// toast explains that there is none.
				QuestionOfTheDay qod = QuestionOfTheDay.getQOD();
				if(qod != null)
				{
					Intent i = new Intent(NewDashBoardActivity.this, ResultActivity.class);
					startActivity(i);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "We do not have any question for today. Chill",Toast.LENGTH_LONG).show();
				}
			}
			
	}
	
	/**
	 * Returns the time of day on the formatter's base date; an unparseable string yields new
	 * Date(0) instead of throwing.
	 */
	private Date parseDate(String date) {
	     Date date1;
		try {
			SimpleDateFormat myDateFormat = new SimpleDateFormat("HH:mm");
		    date1 = myDateFormat.parse(date);
		} catch (ParseException e) {
		    date1 =  new Date(0);
		}
		return date1;
	}
	/**
	 * Items inflated from dashboard_menu are handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.dashboard_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		// Returns true for every listed item, including btnAction, which consumes the tap without
		// doing anything; other ids go to the superclass.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.LogOut:
			logout();
			break;
		case R.id.btnAction:
			
			break;
		case R.id.Profile:
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.Chat:
			startActivity(new Intent(this, ChatActivity.class));
			break;
		
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	/**
	 * Checks run in a fixed order (name, email, phone, purpose, then email format); the first
	 * failure shows its toast and nothing is sent. The role comes from the instructor radio
	 * button, and anything else counts as student.
	 */
	public void saveDemo() {

		String name    = edtName.getText().toString();
		String email   = edtEmail.getText().toString();
		String phone   = edtPhone.getText().toString();
		String purpose = rbInstructor.isChecked() ? "I am an Instructor" : "I am a Student";
		if (name.length() <= 0)
			Toast.makeText(
					getApplicationContext(),
					"Please enter name.",
					Toast.LENGTH_LONG).show();
		else if (email.length() <= 0)
			Toast.makeText(
					getApplicationContext(),
					"Please enter email.",
					Toast.LENGTH_LONG).show();
		else if (phone.length() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					"Please enter phone.",
					Toast.LENGTH_LONG).show();
		} else if (purpose.length() <= 0) {
			Toast.makeText(
					getApplicationContext(),
					"Please select one profile.",
					Toast.LENGTH_LONG).show();
		} else if(!isValidEmail(email))
		{
			Toast.makeText(
					getApplicationContext(),
					"Please provide valid e-mail id",
					Toast.LENGTH_LONG).show();
		}
		else {
			
			showProgress();
			// Only success hides the demo form; on failure it stays visible so the user can retry.
			LoginInfo.Instance().SaveDemoData(name, email, phone, purpose,
					new ModelDelegates.LoginDelegate() {

						@Override
						public void LoginFailedWithError(String error) {
							Toast.makeText(
									getApplicationContext(),
									error, Toast.LENGTH_LONG)
									.show();
							hideProgress();
						}

						@Override
						public void LoginDidSuccess() {
							llDemo.setVisibility(View.GONE);
							hideProgress();
						}

					});
		}
	}
	
	/**
	 * A demo user without uploaded data gets a confirmation dialog instead of leaving; everyone
	 * else gets the default Back behaviour.
	 */
	@Override
	public void onBackPressed() {
		UserInfo user = UserInfo.getUser();
		if(user.isDemo)
		{
			if(!user.isDataUpload)
			{
				showAlertOnDemoBack();
			}
			else
			{
				super.onBackPressed();
			}
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * The dialog is not cancelable, so only its buttons close it; "Yes" clears the stored username
	 * through settings, opens LoginActivity and finishes this activity.
	 */
	public void showAlertOnDemoBack() {
		String message = "Are you sure want to exit from demo?";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(message).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
					
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("username", "");
					edit.commit();
					Intent subjectAct = new Intent(NewDashBoardActivity.this,
							LoginActivity.class);
					startActivity(subjectAct);
					finish();
				}
			
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

		AlertDialog alert = alt_bld.create();
		alert.setTitle("Alert");
		alert.show();
	}	
	
	/**
	 * Sends a C2DM REGISTER intent to the Google services framework package; the "app" extra is a
	 * broadcast PendingIntent that identifies this app to the registration service.
	 */
	public void setRegistrationIntent()
	{
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app",PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_SENDER_ID");
		startService(registrationIntent);
	}
	
	/**
	 * A null target fails; otherwise the whole string must match Android's Patterns.EMAIL_ADDRESS.
	 */
	public boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
}
