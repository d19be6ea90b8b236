package app.tga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvobex.model.ClassSettingInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the test, quiz and question-of-the-day job tests share (issue 11). */
abstract class QuizSteps extends JobTestBase {

	/** Taps the dashboard tile at this position (1 Tests, 2 Full Tests, 5 QOD). */
	static void tile(NewDashBoardActivity dashboard, int position) {
		AdapterView<?> grid = (AdapterView<?>) dashboard.findViewById(R.id.gridMenu);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.rl_grid_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the list to fill, then taps the row whose text view `textId` reads `label`. */
	static void tapRow(Activity screen, int listId, int textId, int rowId, String label) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(textId) != null
					&& label.equals(((TextView) row.findViewById(textId)).getText().toString())) {
				row.findViewById(rowId).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Dashboard → Tests (or Full Tests, for a title in brackets such as "(FLT)") → entry → the test's detail screen. */
	static McqDetailActivity openTest(NewDashBoardActivity dashboard, String entry, String title) throws Exception {
		boolean full = entry.endsWith(")");
		waitFor(() -> ClassSettingInfo.getClassSetting() != null);
		tile(dashboard, full ? 2 : 1);
		Activity picker = full ? next(dashboard, FLTActivity.class) : next(dashboard, MCQSubjectLevelActivity.class);
		tapRow(picker, R.id.lstSubject, R.id.txtSubjectName, R.id.llSubjectItem, entry);
		MCQActivity tests = next(picker, MCQActivity.class);
		tapRow(tests, R.id.lstMcq, R.id.txtMcqTitle, R.id.rlMcqItem, title);
		return next(tests, McqDetailActivity.class);
	}

	/** Opens the test and presses Start, returning the quiz it opens. */
	static QuizActivity startTest(NewDashBoardActivity dashboard, String entry, String title) throws Exception {
		McqDetailActivity detail = openTest(dashboard, entry, title);
		click(detail, R.id.btnStartTest);
		return next(detail, QuizActivity.class);
	}

	/** The question on screen (the last view in the question holder). */
	static View question(QuizActivity quiz) {
		ViewGroup holder = (ViewGroup) quiz.findViewById(R.id.rlTest);
		return holder.getChildAt(holder.getChildCount() - 1);
	}

	/** Taps a view of the question on screen. */
	static void tap(QuizActivity quiz, int id) {
		question(quiz).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String read(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for the screen to start another one and returns its intent, without building it. */
	static Intent started(Activity from, Class<?> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for a dialog with this message to show. */
	static void waitForDialog(String start) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(start));
	}

	/** Presses the button of the dialog on screen. */
	static void answerDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static final int YES = DialogInterface.BUTTON_POSITIVE;

	static final int KIRAN = 10, NEHA = 11;

	/** Before and after each test: the server forgets kiran's attempts and neha's QOD answer, so tests start from the seed and leave it as found. */
	@Before
	@After
	public void seedState() throws Exception {
		for (String[] mine : new String[][] { { "attempts", "" + KIRAN }, { "qod_answers", "" + NEHA } }) {
			JSONArray rows = server.data().getJSONArray(mine[0]);
			for (int i = rows.length() - 1; i >= 0; i--)
				if (rows.getJSONObject(i).optInt("student_id") == Integer.parseInt(mine[1]))
					rows.remove(i);
		}
	}

	/** The server's attempt of this student at the test, or null. */
	static JSONObject attempt(int student, int quiz) throws Exception {
		JSONArray attempts = server.data().getJSONArray("attempts");
		for (int i = 0; i < attempts.length(); i++) {
			JSONObject a = attempts.getJSONObject(i);
			if (a.optInt("student_id") == student && a.optInt("quiz_id") == quiz)
				return a;
		}
		return null;
	}

	/** The answers the server holds for the attempt, by question id, e.g. "{9003=2, 9004=19.6}". */
	static String answers(int student, int quiz) throws Exception {
		JSONObject sent = attempt(student, quiz).getJSONObject("answers");
		Map<String, String> byId = new TreeMap<>();
		for (Iterator<String> it = sent.keys(); it.hasNext();) {
			String id = it.next();
			byId.put(id, sent.getString(id));
		}
		return byId.toString();
	}

}
