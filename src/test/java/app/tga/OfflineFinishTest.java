/*
 * Finishes a test with the connection down and checks that the app reports the answers as saved
 * locally and that the server has no attempt. It then brings the connection back and broadcasts
 * CONNECTIVITY_ACTION, waiting until the attempt arrives as completed with both answers. Finally
 * it checks that the test now opens its graph instead of the quiz.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 11, job 6: a test finished offline is stored, and sent when the connection comes back. */
public class OfflineFinishTest extends QuizSteps {

	/**
	 * Replaces the active network of Robolectric's ConnectivityManager with a Wi-Fi network; the
	 * flag sets the detailed state, availability and state together, so up and down never mix.
	 */
	static void connection(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void finishedOfflineIsSentWhenOnline() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		QuizActivity quiz = startTest(dashboard, "Physics", "Measurement Basics");
		// The connection drops only after the quiz is open, so only the submit at Finish meets the
		// offline state.
		connection(false);
		((RadioButton) question(quiz).findViewById(R.id.radio2)).setChecked(true);
		tap(quiz, R.id.btnNext);
		((RadioButton) question(quiz).findViewById(R.id.radio1)).setChecked(true);
		tap(quiz, R.id.btnNext); // Finish
		assertEquals("No connection detected. Answers are saved locally. Please restore connection to submit answers and check results.", toast());
		assertTrue(quiz.isFinishing());
		// attempt gives null while the server holds no attempt of this user for test 103.
		assertNull(attempt(KIRAN, 103));

		connection(true);
		// Robolectric's setActiveNetworkInfo sends no broadcast, so CONNECTIVITY_ACTION is sent by
		// hand to start the stored submission.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> attempt(KIRAN, 103) != null);
		assertEquals(1, attempt(KIRAN, 103).getInt("completed"));
		assertEquals("{9001=3, 9002=2}", answers(KIRAN, 103));

		// With the attempt completed, tapping the same test starts TestWiseGraphActivity for test
		// 103 instead of a quiz.
		tile(dashboard, 1); // the test now shows as completed: it opens its graph
		MCQSubjectLevelActivity subjects = next(dashboard, MCQSubjectLevelActivity.class);
		tapRow(subjects, R.id.lstSubject, R.id.txtSubjectName, R.id.llSubjectItem, "Physics");
		MCQActivity tests = next(subjects, MCQActivity.class);
		tapRow(tests, R.id.lstMcq, R.id.txtMcqTitle, R.id.rlMcqItem, "Measurement Basics");
		assertEquals(103, started(tests, TestWiseGraphActivity.class).getIntExtra("test_id", 0));
	}
}
