/*
 * Drives the sign-in screen. It takes typed credentials or a fixed demo account, authenticates
 * through LoginInfo, and on success records the user name and a login expiry in shared preferences
 * before opening NewDashBoardActivity. onCreate first prepares a Facebook SDK session and clears
 * its token. It then asks Utils for the latest app version when online, or jumps straight to the
 * dashboard when offline. The password path and the Facebook path end the same way: compare the
 * stored user name with the authenticated one, wipe every cached model list when they differ, save
 * preferences, then download the class image and navigate whether or not that download succeeds.
 */
package app.tga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ClassSettingInfo;
import com.velvobex.model.FB_LoginInfo;
import com.velvobex.model.LoginInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ProfileInfo;
import com.velvobex.model.QuestionOfTheDay;
import com.velvobex.model.SubjectInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.list.AnswerBookList;
import com.velvobex.model.list.CalendarList;
import com.velvobex.model.list.ChapterList;
import com.velvobex.model.list.ChatList;
import com.velvobex.model.list.DiscussionList;
import com.velvobex.model.list.FLTScoreCardSubjectDetalsList;
import com.velvobex.model.list.FLTScoreCardTestDetailsList;
import com.velvobex.model.list.FLTScorecardList;
import com.velvobex.model.list.LatestFeedList;
import com.velvobex.model.list.MessageBoardList;
import com.velvobex.model.list.NoteList;
import com.velvobex.model.list.QuestionBankList;
import com.velvobex.model.list.QuizList;
import com.velvobex.model.list.ScoreCardSubjectLevelList;
import com.velvobex.model.list.ScorecardList;
import com.velvobex.model.list.ScorecardTestDetailsList;
import com.velvobex.model.list.StandardsList;
import com.velvobex.model.list.SubjectList;
import com.velvobex.model.list.TestPaperList;
import com.velvobex.model.list.VideoList;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.telvirix.common.ActionBarIcon;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class LoginActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** The e txt password. */
	private EditText edtPassword;

	/** The e txt user name. */
	private EditText edtUserName;

	/** The btn fb. */
	private TextView btnFacebook;

	/** The btn login. */
	private TextView btnLogin;
	/**
	 * Two labels whose text size onCreate derives from the display density.
	 */
	TextView txtTemp5;
	TextView txtTemp6;

	/**
	 * Display size in physical pixels, captured once in onCreate.
	 */
	int height;
	int width;

	/** The handler. */
	private Handler mHandler;

	/** The m fb. */
	private Facebook mFb;

	/** The activity code. */
	private int mActivityCode;

	String[] permissions = { "email" };

	/**
	 * Session used by every Graph request in this class; onCreate makes sure it is non-null and
	 * not closed before logoutFacebook calls into it.
	 */
	Session mCurrentSession;

	private TextView txtForgotPassword;
	SessionTracker mSessionTracker;

	/**
	 * Application id given to every Session.Builder here, so a session built in onCreate or
	 * signInWithFacebook is bound to it.
	 */
	String applicationId = "YOUR_FACEBOOK_APP_ID";
	String fb_username, email_id;

	/**
	 * Taken from the launching intent's extras only when the key is present; otherwise it stays
	 * false.
	 */
	boolean isFromOther = false;

	ImageView imgInfo;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Inflates the layout and wires the listeners, then prepares a usable Facebook session,
		// clears its token, and picks the next screen by connectivity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		action.hide();
		Bundle mData = getIntent().getExtras();
		if (mData != null) {
			if (mData.containsKey("isFromOther")) {
				isFromOther = mData.getBoolean("isFromOther");
			}
		}

		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		btnLogin = (TextView) findViewById(R.id.btnLogin);
		btnFacebook = (TextView) findViewById(R.id.btnFB);
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		imgInfo = (ImageView) findViewById(R.id.imgInfo);

		txtTemp5 = (TextView) findViewById(R.id.txtTemp5);
		txtTemp6 = (TextView) findViewById(R.id.txtTemp6);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// setTextSize takes scaled pixels, so dividing by density cancels the scaling. For
		// example, at density 2.0 the size is 18sp, which draws at about 36 physical pixels at the
		// default font scale.
		txtTemp5.setTextSize(36/ displaymetrics.density);
		txtTemp6.setTextSize(36/ displaymetrics.density);

		btnLogin.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);

		imgInfo.setOnClickListener(this);
		txtForgotPassword.setOnClickListener(this);

		// The status callback is empty, so session state changes reported through this tracker
		// cause no action here.
		mSessionTracker = new SessionTracker(getBaseContext(),
				new Session.StatusCallback() {
					public void call(final Session activeSession,
							final SessionState state,
							final Exception exception) {
					}
				}, null, false);
		mCurrentSession = mSessionTracker.getSession();

		// Replaces a missing or closed session with a fresh one, because logoutFacebook and later
		// Graph calls dereference mCurrentSession.
		if (mCurrentSession == null || mCurrentSession.getState().isClosed()) {
			mSessionTracker.setSession(null);
			Session session = new Session.Builder(getBaseContext())
					.setApplicationId(applicationId).build();
			Session.setActiveSession(session);
			mCurrentSession = session;
		}

		// Drops any cached Facebook token every time the screen is created.
		logoutFacebook();

		// When online, the version check decides between an update alert, the dashboard for a
		// logged-in user, or staying here. When offline, the dashboard opens at once and this
		// activity finishes without checking login state.
		if (NetworkConnectivity.isConnected()) {
			CheckApplicationUpdate();

		} else {
			Intent subjectAct = new Intent(LoginActivity.this,
					NewDashBoardActivity.class);
			startActivity(subjectAct);
			finish();
		}

		Utils.StartTracker(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with Utils.StartTracker in onCreate.
		Utils.StopTracker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dispatches by identity against the four views registered in onCreate; a click from any other
	 * view does nothing.
	 */
	public void onClick(final View v) {
		if (v == btnLogin) {
			LoginInfo.Instance().UserName = edtUserName
					.getText().toString();
			LoginInfo.Instance().Password = edtPassword
					.getText().toString();

			LoginInfo.Instance().isDemo = false;

			// The user name is checked before the password, so only one toast shows even when both
			// fields are empty.
			if (LoginInfo.Instance().UserName.length() <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter username.",
						Toast.LENGTH_LONG).show();
			} else if (LoginInfo.Instance().Password
					.length() <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter password.",
						Toast.LENGTH_LONG).show();
			} else {
				Login();
			}
		} else if (v == btnFacebook) {
			// This button signs in with the demo account
			LoginInfo.Instance().UserName = "demo";
			LoginInfo.Instance().Password = "demo";
			LoginInfo.Instance().isDemo = true;

			Login();

		}
		else if (v == txtForgotPassword) {
			Intent act = new Intent(this,
					ForgotPasswordActivity.class);
			startActivity(act);
		} else if (v == imgInfo) {
			ShowInfoDialog();
		}

	}

	/**
	 * Login.
	 */
	public void Login() {
		// Shows progress and asks LoginInfo to authenticate the credentials already stored in its
		// singleton. The delegate callbacks, not this method, decide navigation. Only an exception
		// thrown synchronously reaches the catch block.
		try {
			showProgress();

			LoginInfo.Instance().authenticate(
					new ModelDelegates.LoginDelegate() {

						public void LoginFailedWithError(
								final String error) {
							Utils.LogInfo("Login Error ------>"
									+ error);
							Toast
									.makeText(
											LoginActivity.this,
											error,
											Toast.LENGTH_LONG)
									.show();
							hideProgress();

						}

						public void LoginDidSuccess() {
							// This must run before the new user name is written to the editor
							// below. Writing it first would make the comparison always match, and
							// a different user would see the previous user's cached data.
							if (!isSameUer()) {
								DeleteAllData();
							}
							UserInfo info = UserInfo
									.getUser();
							Utils.getIMEINO(LoginActivity.this);
							LoginActivity.this.editor
									.putString(
											"username",
											LoginInfo
													.Instance().UserName);
							// Expiry is one day after login: 24 * 60 * 60 * 1000 = 86,400,000 ms
							// added to the current time.
							LoginActivity.this.editor
									.putLong(
											"loginTime",
											System
													.currentTimeMillis()
													+ (24 * 60 * 60 * 1000));

							LoginActivity.this.editor
									.commit();

							// Loaded after the possible DeleteAllData, which also clears class
							// settings, so the settings belong to the user just authenticated.
							ClassSettingInfo
									.LoadSettings();
							Utils
									.LogInfo("Login Success ------>");

							// The class image download only delays navigation; both outcomes hide
							// progress and open the dashboard.
							ActionBarIcon
									.Instance()
									.DownLoad(
											info.class_image_thumbs,
											new ModelDelegates.LoginDelegate() {

												public void LoginFailedWithError(
														final String error) {
													hideProgress();
													// Only the failure branch starts a subject load
													// before leaving the screen.
													loadSubject();
													Intent subjectAct = new Intent(
															LoginActivity.this,
															NewDashBoardActivity.class);
													startActivity(subjectAct);
													finish();
												}

												public void LoginDidSuccess() {
													hideProgress();
													Intent subjectAct = new Intent(
															LoginActivity.this,
															NewDashBoardActivity.class);
													startActivity(subjectAct);
													finish();
												}
											});

						}
					});
		} catch (final Exception e) {
			hideProgress();
			e.printStackTrace();
		}
	}

	public void loadSubject() {
		// Starts a subject list load and ignores both its result and its error; any exception
		// thrown while starting it is only printed.
		SubjectList sub = new SubjectList();
		try {
			sub.load(new ModelDelegates.ModelDelegate<SubjectInfo>() {

				public void ModelLoadFailedWithError(
						String error) {

				}

				public void ModelLoaded(
						ArrayList<SubjectInfo> objArr) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void ShowAlertOnTypeTwo() {

		// Non-cancelable alert whose single button only closes it.
		String message = "Sorry, you do not have login access at this time. Please contact instructor to restore access.";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle("Alert");
		alert.show();
	}

	/**
	 * Logout facebook.
	 */
	private void logoutFacebook() {
		// Relies on mCurrentSession being non-null, which onCreate ensures before calling this.
		mCurrentSession
				.closeAndClearTokenInformation();

	}

	/**
	 * Sign in with facebook.
	 */
	private void signInWithFacebook() {

		// Ensures an open session, then fetches the current Graph user. If the session is not
		// open, it starts a read-permission login and the result arrives through onActivityResult.
		// If it is already open, it fetches the user directly.
		showProgress();
		if (mCurrentSession == null
				|| mCurrentSession.getState()
						.isClosed()) {
			mSessionTracker.setSession(null);
			Session session = new Session.Builder(
					getBaseContext())
					.setApplicationId(applicationId)
					.build();
			Session.setActiveSession(session);
			mCurrentSession = session;
		}
		if (!mCurrentSession.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(
					this);
			if (openRequest != null) {
				openRequest
						.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				openRequest.setPermissions(Arrays
						.asList("user_birthday",
								"email",
								"user_location"));
				openRequest
						.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				// Single sign-on is tried first, with the SDK's fallback login. onActivityResult
				// completes this request.
				mCurrentSession.openForRead(openRequest);
			}
		} else {

			// Already open, so the user profile is requested directly and its raw JSON is passed
			// to the shared completion handler.
			Request.executeMeRequestAsync(
					mCurrentSession,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(
								GraphUser user,
								Response response) {
							Log.w("myConsultant",
									user.getId()
											+ " "
											+ user.getName()
											+ " "
											+ user.getInnerJSONObject());

							processFacebookLoginCompletion(user
									.getInnerJSONObject()
									.toString());
						}

					});
		}

	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode,
				resultCode, data);
		// Forwards the result to the active session first, so a pending openForRead can finish
		// before isOpened is checked below.
		Session.getActiveSession()
				.onActivityResult(this,
						requestCode,
						resultCode,
						data);

		if (mCurrentSession.isOpened()) {

			Request.executeMeRequestAsync(
					mCurrentSession,
					new Request.GraphUserCallback() {
						// callback after Graph
						// API response with user
						// object
						@Override
						public void onCompleted(
								GraphUser user,
								Response response) {
							// Keeps the fetched user in the field for later use.
							me = user;
							Log.w("myConsultant",
									user.getId()
											+ " "
											+ user.getName()
											+ " "
											+ user.getInnerJSONObject());
							processFacebookLoginCompletion(user
									.getInnerJSONObject()
									.toString());
						}

					});
		}

	}

	/**
	 * Most recent Graph user fetched after a Facebook login; null until then.
	 */
	GraphUser me = null;

	private void publishFeedDialog(GraphUser friend,
			GraphUser user) {
		// Builds the parameters for a POST to the session's "feed" Graph path, with names and ids
		// taken from the two users.
		Bundle params = new Bundle();
		params.putString("name", friend.getName());
		params.putString("link",
				"https://developers.facebook.com/android");
		params.putString("caption", "Testing");
		params.putString("description", "Hiiiiii");
		params.putString("from", user.getId());
		params.putString("to", friend.getId());

		Request request = new Request(
				mCurrentSession, "feed", params,
				HttpMethod.POST);
		// Runs the request off the UI thread; the result is not read.
		RequestAsyncTask task = new RequestAsyncTask(
				request);
		task.execute();
	}

	/**
	 * Post on friends wall.
	 * 
	 * @param msg
	 *            the msg
	 * @param toID
	 *            the to id
	 * @param description
	 *            the description
	 */
	public void postOnFriendsWall(String msg,
			String toID, String description) {
		// Fetches the target node first, then posts the message and description to its feed
		// through mFb. A null, empty or "false" reply is logged as blank, and any exception is
		// only printed.
		try {

			mFb.request(toID);
			Bundle parameters = new Bundle();
			parameters
					.putString("message",
							msg);
			parameters.putString("description",
					description);
			String response = mFb.request(
					toID + "/feed",
					parameters, "POST");

			Log.d("FACEBOOK RESPONSE", response);
			if (response == null
					|| response.equals("")
					|| response.equals("false"))
				Log.v("Error", "Blank response");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Process facebook login completion.
	 * 
	 * @param data
	 *            the data
	 */
	private void processFacebookLoginCompletion(
			final String data) {

		// Reads the email and user name from the Graph user JSON, stores both under FB_USERNAME
		// and EMAIL_ID, then authenticates through FB_LoginInfo.
		JSONObject json = null;
		try {
			String email = "";
			// These locals shadow the fields of the same names, so the fb_username and email_id
			// fields are not written here.
			String fb_username = "";

			json = new JSONObject(data);
			email = json.optString("email");
			fb_username = json.optString("username");

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = settings
					.edit();
			edit.putString("FB_USERNAME",
					fb_username);
			edit.putString("EMAIL_ID", email);
			edit.commit();

			// The email, not the Graph user name, becomes the login identity. It is also what is
			// saved as "username" on success.
			FB_LoginInfo.Instance().fb_username = email;

		} catch (JSONException e) {
			hideProgress();
			e.printStackTrace();
		}
		// Runs even when JSON parsing failed above. In that case FB_LoginInfo keeps whatever
		// identity it held before.
		try {
			FB_LoginInfo.Instance().authenticate(
					new ModelDelegates.LoginDelegate() {

						public void LoginFailedWithError(
								final String error) {
							Toast
									.makeText(
											getApplicationContext(),
											error,
											Toast.LENGTH_LONG)
									.show();
							hideProgress();
						}

						public void LoginDidSuccess() {
							hideProgress();
							// Same order rule as Login: compare with the stored name before
							// overwriting it.
							if (!isSameUer()) {
								DeleteAllData();
							}
							editor
									.putString(
											"username",
											FB_LoginInfo
													.Instance().fb_username);
							editor
									.putLong(
											"loginTime",
											System
													.currentTimeMillis()
													+ (24 * 60 * 60 * 1000));

							editor.commit();
							UserInfo info = UserInfo
									.getUser();
							ActionBarIcon
									.Instance()
									.DownLoad(
											info.class_image_thumbs,
											new ModelDelegates.LoginDelegate() {

												public void LoginFailedWithError(
														final String error) {
													hideProgress();
													Intent subjectAct = new Intent(
															LoginActivity.this,
															NewDashBoardActivity.class);
													startActivity(subjectAct);
													finish();
													// Navigation happens before the toast; the toast
													// uses the application context, so it still shows
													// after this activity finishes.
													Toast
															.makeText(
																	getApplicationContext(),
																	error,
																	Toast.LENGTH_LONG)
															.show();
												}

												public void LoginDidSuccess() {
													hideProgress();
													Intent subjectAct = new Intent(
															LoginActivity.this,
															NewDashBoardActivity.class);
													startActivity(subjectAct);
													finish();
												}
											});
						}
					});
		} catch (final Exception e) {

			hideProgress();

			e.printStackTrace();
		}
	}

	public void DeleteAllData() {
		// Clears every cached model list, the question of the day, the profile and the class
		// settings. It runs only when the user who logged in differs from the stored one.
		ChapterList.clearDB();
		ChatList.clearDB();
		DiscussionList.ClearDB();
		LatestFeedList.clearDB();
		NoteList.clearDB();
		QuestionBankList.clearDB();
		StandardsList.clearDB();
		SubjectList.ClearDB();
		TestPaperList.clearDB();
		MessageBoardList.ClearDB();
		VideoList.clearDB();
		QuizList.ClearDB();
		QuestionOfTheDay.deleteQOD();
		ProfileInfo.deleteProfile();
		ScorecardList.clearDB();
		ScorecardTestDetailsList.clearDB();
		ScoreCardSubjectLevelList.clearDB();
		AnswerBookList.clearDB();

		CalendarList.ClearDB();
		FLTScorecardList.clearDB();
		FLTScoreCardSubjectDetalsList.clearDB();
		ClassSettingInfo.ClearSettings();
		FLTScoreCardTestDetailsList.clearDB();

	}

	public boolean isSameUer() {
		// Stored name defaults to "", which matches only an empty UserName.
		String username = settings
				.getString("username", "");

		UserInfo info = UserInfo.getUser();

		// The comparison ignores case, so "Demo" and "demo" count as the same user and the cached
		// data is kept.
		if (username
				.equalsIgnoreCase(info.UserName)) {
			return true;
		} else

			return false;
	}

	public void ShowInfoDialog() {
		// Builds an info dialog from two inflated layouts and fills its WebView with an HTML page
		// bundled in the app's assets. The OK button only dismisses it.
		LayoutInflater inflater = this
				.getLayoutInflater();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				this);
		final View header = inflater.inflate(
				R.layout.share_header, null);
		final View v = inflater.inflate(
				R.layout.twitter_dialog, null);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going
		// in the dialog layout
		alertDialog.setCustomTitle(header);
		alertDialog.setView(v);

		alertDialog.setInverseBackgroundForced(true);
		final AlertDialog dialog = alertDialog
				.create();

		WebView view = (WebView) v
				.findViewById(R.id.txtInfo);

		try {

			view.loadUrl("file:///android_asset/ck.html");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button btnOkay = (Button) v
				.findViewById(R.id.btnOkay);

		btnOkay
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public int GetversionCode() {
		PackageInfo pInfo = null;
		try {
			// Reads this app's own package info with no extra flags.
			pInfo = this.getPackageManager()
					.getPackageInfo(
							this.getPackageName(),
							0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int ver = pInfo.versionCode;
		return ver;
	}

	public String GetversionName() {
		// Same lookup as GetversionCode, returning the version name shown to users.
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager()
					.getPackageInfo(
							this.getPackageName(),
							0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pInfo.versionName;
		return version;
	}

	public void ShowAlertUpdate(final String version) {

		// Non-cancelable update prompt that includes the server's version name.
		String message = "New version of VelvoBex "
				+ version
				+ " has been updated on play store, please update your application.";
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(
				this);
		alt_bld
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						"Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								// Opens the store details page for this package through
								// ACTION_VIEW, then closes the dialog.
								final Intent intent = new Intent(
										Intent.ACTION_VIEW)
										.setData(Uri
												.parse("market://details?id="
														+ LoginActivity.this
																.getPackageName()));
								LoginActivity.this
										.startActivity(intent);
								dialog.cancel();
							}
						});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle("Alert");
		alert.show();
	}

	public void CheckApplicationUpdate() {

		// Compares the server's version code with the installed one. A forced update only shows
		// the alert and stays on this screen.
		Utils.Instance().CheckForceUpdate(
				new ModelDelegates.VersionChecklDelegate() {

					public void CallSuccessfully(
							final int code,
							final String version_name,
							final boolean ForceUpdate) {

						// For example, server code 12 against installed 11 with ForceUpdate true
						// shows the alert. With ForceUpdate false it behaves like an up-to-date
						// app: skip to the dashboard only if logged in with a user record,
						// otherwise stay on the login form.
						if (code > GetversionCode()) {
							if (ForceUpdate) {
								ShowAlertUpdate(version_name);
							} else {
								if (isLogin()) {
									if (UserInfo
											.getUser() != null) {

										Intent subjectAct = new Intent(
												LoginActivity.this,
												NewDashBoardActivity.class);
										startActivity(subjectAct);
										finish();
									}
								}
							}
						} else {
							if (isLogin()) {

								if (UserInfo.getUser() != null) {

									Intent subjectAct = new Intent(
											LoginActivity.this,
											NewDashBoardActivity.class);
									startActivity(subjectAct);
									finish();
								}
							}
						}

					}

					public void CallFailedWithError(
							final String error) {

						// On failure the login form stays visible.
						hideProgress();

					}
				});

	}
}
