package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.velvobex.model.LoadedData;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Issue 12, job 1 (Scorecard tile: sections, subjects by score, completed tests), issue 8.8 (each subject once) and 17.1 (the next student's own). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScorecardTest extends JobTestBase {

	/** The row the list shows at pos, as its adapter builds it. */
	static View row(Activity a, int list, int pos) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		return v.getAdapter().getView(pos, null, v);
	}

	/** The shown texts under v, trimmed and joined by "|"; rows of a list joined by "/". */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().trim();
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty())
				s.append(s.length() == 0 ? "" : v instanceof AdapterView ? "/" : "|").append(t);
		}
		return s.toString();
	}

	static String rows(Activity a, int list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((AdapterView<?>) a.findViewById(list)).getAdapter().getCount(); i++)
			s.append(i == 0 ? "" : "/").append(texts(row(a, list, i)));
		return s.toString();
	}

	/** Taps the view id in the list's row pos and returns the screen it opens. */
	static <T extends Activity> T open(Activity a, int list, int pos, int id, Class<T> type) throws Exception {
		row(a, list, pos).findViewById(id).performClick();
		return next(a, type);
	}

	static ScoreCardSubjectsActivity scorecard(NewDashBoardActivity dashboard) throws Exception {
		row(dashboard, R.id.gridMenu, 3).findViewById(R.id.rl_grid_item).performClick();
		ScoreCardSubjectsActivity s = next(dashboard, ScoreCardSubjectsActivity.class);
		waitFor(() -> ((AdapterView<?>) s.findViewById(R.id.lstSubject)).getAdapter() != null);
		return s;
	}

	/** Scorecard → Subject wise → the first subject → its first completed test: the drawn graph. */
	static TestWiseGraphActivity testGraph(String user) throws Exception {
		ScoreCardSubjectsActivity s = scorecard(login(user, user + "123"));
		ScorecardActivity subjects = open(s, R.id.lstSubject, 2, R.id.llSubjectItem, ScorecardActivity.class);
		ScorecardTestListActivity tests = open(subjects, R.id.lstScoreCard, 0, R.id.rlScorecardItem, ScorecardTestListActivity.class);
		TestWiseGraphActivity g = open(tests, R.id.lstScoreCardTestList, 0, R.id.llSubjectItem, TestWiseGraphActivity.class);
		waitFor(() -> ((LinearLayout) g.findViewById(R.id.rlTestWiseGraph)).getChildCount() > 0);
		return g;
	}

	/**
	 * What the graph draws, without the axis numbers: bar labels, then the bar values in pairs (mine,
	 * class), the class's shown as "*" since other students' finished tests move it.
	 */
	static String bars(Activity g) {
		LinearLayout layout = (LinearLayout) g.findViewById(R.id.rlTestWiseGraph);
		assertEquals(1, layout.getChildCount());
		View graph = layout.getChildAt(0);
		Canvas c = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
		graph.draw(c);
		ShadowLegacyCanvas drawn = Shadow.extract(c);
		StringBuilder s = new StringBuilder();
		int values = 0;
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			String t = drawn.getDrawnTextEvent(i).text;
			if (t.matches("[A-Z].*"))
				s.append(' ').append(t);
			else if (s.length() > 0 && !t.isEmpty())
				s.append(' ').append(values++ % 2 == 0 ? t : "*");
		}
		return s.toString().trim();
	}

	/** The action bar's tab titles once the screen has built them. */
	static String tabs(SherlockFragmentActivity a) throws Exception {
		ActionBar bar = a.getSupportActionBar();
		waitFor(() -> bar.getTabCount() > 0);
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++)
			s.append(i == 0 ? "" : ", ").append(bar.getTabAt(i).getText());
		return s.toString();
	}

	/** Selects tab i and returns the view of its fragment. */
	static View tab(SherlockFragmentActivity a, int i, String tag) {
		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(i));
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag, f.isVisible());
		// the other tab's fragment is detached, so only this one is in the screen
		assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
		return f.getView();
	}

	/** Vikram finishes FLT 1 and Kinematics Test 1 as QuizActivity's Finish sends them (save-mcq, completed=1). */
	static void vikramFinishesTests() throws Exception {
		finish(201, "9001:3,9003:1,9101:2");
		finish(101, "9003:2,9005:1,9006:1");
	}

	static void finish(int test, String answers) throws Exception {
		JSONArray mcq = new JSONArray();
		for (String a : answers.split(","))
			mcq.put(new JSONObject().put("question_id", a.split(":")[0]).put("answer", a.split(":")[1]).put("time_spent", "0"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "save-mcq.php?login_id=12").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("start_time=1&end_time=600001&completed=1&student_id=12&test_id=" + test + "&mcq_json=" + mcq)
				.getBytes("UTF-8"));
		assertEquals(0, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("result").getInt("code"));
	}

	@Test
	public void sectionsThenSubjectsByScoreThenCompletedTests() throws Exception {
		JSONArray subjects = server.data().getJSONArray("subjects");
		subjects.put(new JSONObject().put("id", 99).put("subject", "Biology").put("standard_id", 11));
		try {
			ScoreCardSubjectsActivity sections = scorecard(login("asha", "asha123"));
			assertEquals("Full Length Test (FLT)  (0/1)/All India Mock Test (AIMT)  (0/1)/Subject wise  (1/4)",
					rows(sections, R.id.lstSubject));
			ScorecardActivity list = open(sections, R.id.lstSubject, 2, R.id.llSubjectItem, ScorecardActivity.class);
			assertEquals("S0. Chemistry|1/1/S1. Physics|0/3/S2. Biology|0/0", rows(list, R.id.lstScoreCard));

			row(list, R.id.lstScoreCard, 1).findViewById(R.id.rlScorecardItem).performClick();
			assertEquals("You have not given any tests for Physics. Kindly give one test to evaluate your performance.", toast());
			row(list, R.id.lstScoreCard, 2).findViewById(R.id.rlScorecardItem).performClick();
			assertEquals("Currently we have no tests for Biology", toast());

			ScorecardTestListActivity tests = open(list, R.id.lstScoreCard, 0, R.id.rlScorecardItem, ScorecardTestListActivity.class);
			assertEquals("T0. Atoms and Moles Test", rows(tests, R.id.lstScoreCardTestList));
			TestWiseGraphActivity graph = open(tests, R.id.lstScoreCardTestList, 0, R.id.llSubjectItem, TestWiseGraphActivity.class);
			assertEquals(111, graph.getIntent().getIntExtra("test_id", 0));
		} finally {
			subjects.remove(subjects.length() - 1);
		}
	}

	@Test
	public void theNextStudentSignedInSeesTheirOwnScorecard() throws Exception {
		NewDashBoardActivity meera = login("meera", "meera123");
		assertTrue(rows(scorecard(meera), R.id.lstSubject).endsWith("Subject wise  (2/4)"));
		shadowOf(meera).clickMenuItem(R.id.LogOut);
		next(meera, LoginActivity.class);
		assertTrue(rows(scorecard(login("arjun", "arjun123")), R.id.lstSubject).endsWith("Subject wise  (0/4)"));
	}

	@Test
	public void eachSubjectIsListedOnceWhenTheScorecardIsLoadedAgain() throws Exception {
		NewDashBoardActivity dashboard = login("asha", "asha123");
		scorecard(dashboard);
		// A week later the stored sections are stale, so the next visit loads them again.
		for (LoadedData d : VelvoBexApplication.Connection().findAll(LoadedData.class)) {
			d.loaded_time -= 8 * 24 * 3600 * 1000L;
			d.save();
		}
		ScoreCardSubjectsActivity again = scorecard(dashboard);
		ScorecardActivity list = open(again, R.id.lstSubject, 2, R.id.llSubjectItem, ScorecardActivity.class);
		assertEquals("S0. Chemistry|1/1/S1. Physics|0/3", rows(list, R.id.lstScoreCard));
	}
}
