/*
 * Drives login, the update check and logout through Robolectric against the server data in
 * server.data(), using the JobTestBase helpers login, next, waitFor and text. settle queues an
 * empty AsyncTask and waits for its onPostExecute. Because execute() runs tasks one after another,
 * the task ends only after every app call queued before it has answered. The session's expiry is
 * kept in the default SharedPreferences under "loginTime", and the first test rewrites it to
 * expire the session and then revive it. The update test changes the server's live "version"
 * object and rebuilds it from a JSON copy in finally, so later tests see the seeded values.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9, jobs 3, 4 and 8: a day's session, the update check, logging out and switching student. */
public class SessionTest extends JobTestBase {

	/** Waits until the app's calls made so far have answered (AsyncTask runs them one after another). */
	static void settle() throws Exception {
		// Set only from onPostExecute, which runs after doInBackground, so it turns true only
		// after every task queued earlier on the same serial executor has finished.
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) { return null; }
			protected void onPostExecute(Void v) { done.set(true); }
		}.execute();
		waitFor(done::get);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aLiveSessionSkipsLoginAndAnExpiredOneStays() throws Exception {
		login("ravi", "ravi123");
		// Despite its name, the key holds the moment the session expires: right after a login it
		// must lie more than 23 hours ahead.
		long expiry = prefs().getLong("loginTime", 0);
		assertTrue(expiry > System.currentTimeMillis() + 23 * 3600 * 1000L);
		// An expiry one second in the past makes the session stale, so a LoginActivity built now
		// must start nothing, even after its calls have answered.
		prefs().edit().putLong("loginTime", System.currentTimeMillis() - 1000).commit();
		LoginActivity expired = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		assertNull(shadowOf(expired).getNextStartedActivity());
		// Writing the saved expiry back makes the session live again, and a fresh LoginActivity
		// skips straight to the dashboard.
		prefs().edit().putLong("loginTime", expiry).commit();
		next(Robolectric.buildActivity(LoginActivity.class).setup().get(), NewDashBoardActivity.class);
	}

	@Test
	public void aNewerForcedVersionStopsAtTheStoreDialogAnUnforcedOneCarriesOn() throws Exception {
		login("ravi", "ravi123");
		// This is the live object inside the server data, so each put changes what the update
		// check receives; seed keeps a string copy for the restore.
		JSONObject version = server.data().getJSONObject("version");
		String seed = version.toString();
		try {
			// A higher version_code with force_update set should stop at the store dialog instead
			// of going on.
			version.put("version_code", 2).put("version_name", "2.0").put("force_update", true);
			LoginActivity forced = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// The dashboard's "Please wait..." may still be the latest dialog until the update check answers.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			// After the wait, the latest dialog is the update alert and no longer the progress
			// dialog.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("New version of VelvoBex 2.0 has been updated on play store, please update your application.",
					shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(forced).peekNextStartedActivity() != null);
			// peekNextStartedActivity in the wait leaves the intent in place, so this get can
			// still read the store address.
			assertEquals("market://details?id=app.tga", shadowOf(forced).getNextStartedActivity().getDataString());
			// The queue is now empty, which shows the forced update opened only the store and
			// never the dashboard.
			assertNull(shadowOf(forced).getNextStartedActivity());

			// The same newer version without force lets login carry on to the dashboard.
			version.put("force_update", false);
			next(Robolectric.buildActivity(LoginActivity.class).setup().get(), NewDashBoardActivity.class);
		} finally {
			// A fresh object parsed from the copy replaces the mutated one.
			server.data().put("version", new JSONObject(seed));
		}
	}

	@Test
	public void logoutClearsTheSessionAndAnotherStudentSeesNoneOfTheFirstsData() throws Exception {
		NewDashBoardActivity ravi = login("ravi", "ravi123");
		shadowOf(ravi).clickMenuItem(R.id.Profile);
		ProfileActivity profile = next(ravi, ProfileActivity.class);
		// Waiting for the first student's name proves his profile was loaded before logout.
		waitFor(() -> text(profile, R.id.edtName).equals("Ravi Kumar"));

		shadowOf(ravi).clickMenuItem(R.id.LogOut);
		next(ravi, LoginActivity.class);
		assertTrue(ravi.isFinishing());
		// Logout both finishes the dashboard and clears the logged-in state.
		assertFalse(ravi.isLogin());

		NewDashBoardActivity arjun = login("arjun", "arjun123");
		shadowOf(arjun).clickMenuItem(R.id.Profile);
		ProfileActivity his = next(arjun, ProfileActivity.class);
		// Waiting only for a non-empty name, then checking it, makes a leftover name from the
		// first student fail the assert instead of timing out.
		waitFor(() -> text(his, R.id.edtName).length() > 0);
		assertEquals("Arjun Singh", text(his, R.id.edtName));
	}
}
