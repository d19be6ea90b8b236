/*
 * Tests the offline queue. While connectivity is off, a profile save and a quiz result are kept as
 * SyncData rows in the local database. Switching back on sends CONNECTIVITY_ACTION, and the queue
 * is then worked off. Checks read the queue and the server's live rows through find. The result
 * for test 999 stays queued after each sync. The profile change and the result for quiz 103 leave
 * the queue once sent, and a sent change is not sent again. The last test only checks that a sync
 * reports its end to the delegate.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvirix.syncdata.SyncProcess;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SyncData;
import com.velvobex.model.list.SaveMcqList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 14, job 7 (and issue 8.4): offline changes are sent once when the connection returns. */
public class SyncTest extends JobTestBase {

	/**
	 * Discards the result callbacks; the tests judge outcomes by the queue and the server rows
	 * instead.
	 */
	static final ModelDelegates.SaveMcqDelegate IGNORE = new ModelDelegates.SaveMcqDelegate() {
		public void SaveMcqSuccessfully(String message) {}
		public void SaveMcqFailedWithError(String error) {}
	};

	/**
	 * The network that was active on the first call, kept so that going online can restore it
	 * after it was set to null.
	 */
	NetworkInfo network;

	void connected(boolean on) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		if (network == null)
			network = cm.getActiveNetworkInfo();
		// Offline means no active network at all. Only going online broadcasts the connectivity
		// change, which is what sets off the sync.
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		if (on)
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static List<SyncData> queue() throws Exception {
		return VelvoBexApplication.Connection().findAll(SyncData.class);
	}

	/** The stand-in's row of the table whose fields have the given values (field, value, ...). */
	static JSONObject find(String table, Object... match) throws Exception {
		// Values are compared as strings, so the number 14 matches a stored 14. optString gives an
		// empty string for a missing field, so the row is skipped unless the value sought is
		// empty.
		JSONArray rows = server.data().getJSONArray(table);
		// The labelled continue moves on to the next row at the first pair that differs. The
		// method returns null when no row matches.
		next: for (int i = 0; i < rows.length(); i++) {
			for (int k = 0; k < match.length; k += 2)
				if (!rows.getJSONObject(i).optString((String) match[k]).equals(String.valueOf(match[k + 1])))
					continue next;
			return rows.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void queuedChangesAreSentOnceWhenOnlineAndKeptUntilTheServerAcceptsThem() throws Exception {
		// The live row for login 14; its string copy restores the school afterwards.
		JSONObject sunil = find("users", "login_id", 14);
		String seed = sunil.toString();
		try {
			NewDashBoardActivity dashboard = login("sunil", "sunil123");
			ProfileActivity profile = ProfileTest.open(dashboard);
			connected(false);
			ProfileTest.type(profile, R.id.edtSchool, "Night School");
			click(profile, R.id.btnProfileSave);
			new SaveMcqList().sendSaveMcqList(IGNORE, 999, "1000", "2000", 14, 1);
			// Both changes are held while offline: the profile save and the quiz result.
			assertEquals(2, queue().size());

			connected(true);
			// After reconnecting, all but one row is sent, and the profile change reaches the
			// server.
			waitFor(() -> queue().size() == 1);
			assertEquals("Night School", sunil.getString("school"));
			assertTrue(queue().get(0).params.contains("test_id=999"));

			// The school is changed on the server directly, so a resend of the old profile change
			// would show up as the value being overwritten.
			sunil.put("school", "Valley School");
			connected(false);
			new SaveMcqList().sendSaveMcqList(IGNORE, 103, "1000", "2000", 14, 1);
			connected(true);
			// Both conditions are needed: the new attempt must exist on the server, and the queue
			// must be back to the single test 999 row.
			waitFor(() -> find("attempts", "quiz_id", 103, "student_id", 14) != null && queue().size() == 1);
			assertEquals(1, find("attempts", "quiz_id", 103, "student_id", 14).getInt("completed"));
			assertTrue(queue().get(0).params.contains("test_id=999"));
			// The server value is still the one set directly, so the profile change was not sent a
			// second time.
			assertEquals("Valley School", sunil.getString("school"));
		} finally {
			JSONArray attempts = server.data().getJSONArray("attempts");
			// The loop walks backwards so that each remove does not shift rows not yet visited.
			for (int i = attempts.length() - 1; i >= 0; i--)
				if (attempts.getJSONObject(i).getInt("student_id") == 14)
					attempts.remove(i);
			sunil.put("school", new JSONObject(seed).getString("school"));
		}
	}

	@Test
	public void aSyncTellsItsDelegateWhenItEnds() throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		final boolean[] done = { false };
		SyncProcess.Instance().startSyncProcess(() -> done[0] = true);
		waitFor(() -> done[0]);
	}
}
