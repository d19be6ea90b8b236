/*
 * Drives the test-wise graph screen opened by ScorecardTest.testGraph. The checks cover the score
 * and time views, tapping a bar to open that chapter's answers, the Index, Help and Back to Home
 * menu items, scores under a comma-decimal locale, and the graph view's tap targets. It runs under
 * Robolectric's legacy graphics mode. bars lists the chapter labels and the bar values.
 */
package app.tga;

import static app.tga.ScorecardTest.bars;
import static app.tga.ScorecardTest.tabs;
import static app.tga.ScorecardTest.testGraph;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telvirix.common.GraphView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 12, jobs 2 (a test's score/time graph per chapter; a bar opens that chapter's answers) and 6 (the graph's menu). */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TestGraphTest extends JobTestBase {

	@Test
	public void scoreAndTimePerChapterAndABarOpensThatChaptersAnswers() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		assertEquals("Atoms and Moles Test", g.getSupportActionBar().getTitle());
		assertEquals("Marks Scored (in %)", text(g, R.id.txtTitleGraph));
		// The overall mark equals the net 2.75 shown in the summary's All row.
		assertEquals("2.75", text(g, R.id.txtMyAverageScore));
		assertEquals("Ch1 Ch2 100.0 * 50.0 *", bars(g));

		click(g, R.id.button_time);
		assertEquals("Time Taken (in minutes)", text(g, R.id.txtTitleGraph));
		// The total of 10.0 minutes is the sum of the two chapter bars, 5.0 + 5.0.
		assertEquals("10.0 min", text(g, R.id.txtMyAverageScore));
		assertEquals("Ch1 Ch2 5.0 * 5.0 *", bars(g));

		// the left bar of the second chapter
		View graph = ((LinearLayout) g.findViewById(R.id.rlTestWiseGraph)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN, at x 165 and 22 pixels above the graph's bottom edge, falls inside
		// the left bar of chapter 2 and is enough to open its answers.
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 165, graph.getHeight() - 22, 0));
		TabAnswerBookActivity answers = next(g, TabAnswerBookActivity.class);
		// The tab counts match chapter 2's one correct and one wrong answer.
		assertEquals("Correct (1), Wrong (1), Missed (0)", tabs(answers));
		assertEquals("Ch 2", answers.getSupportActionBar().getTitle());
	}

	@Test
	public void menuShowsIndexAndHelpAndGoesBackHome() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		shadowOf(g).clickMenuItem(R.id.Index);
		assertArrayEquals(new CharSequence[] { "Ch1 : Some Basic Concepts of Chemistry", "Ch2 : Structure of Atom" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		shadowOf(g).clickMenuItem(R.id.btnHelp);
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The test-wise views"));

		shadowOf(g).clickMenuItem(R.id.BackToHome);
		Intent home = shadowOf(g).getNextStartedActivity();
		assertEquals(NewDashBoardActivity.class.getName(), home.getComponent().getClassName());
		// The flags must equal CLEAR_TOP exactly, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(g.isFinishing());
	}

	@Test
	public void chapterScoresStayRightWhereDecimalsTakeAComma() throws Exception {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertEquals("Ch1 Ch2 100.0 * 50.0 *", bars(testGraph("asha")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theGraphKeepsOneTapTargetPerBarHoweverOftenItIsDrawn() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		for (int i = 0; i < 3; i++)
			assertEquals("Ch1 Ch2 100.0 * 50.0 *", bars(g));
		// The private rectangles list is read by reflection. After three more draws it must still
		// hold 4 targets: two chapters with two bars each, one target per bar, so redrawing must
		// not append duplicates.
		Field targets = GraphView.class.getDeclaredField("rectangles");
		targets.setAccessible(true);
		assertEquals(4, ((List<?>) targets.get(((LinearLayout) g.findViewById(R.id.rlTestWiseGraph)).getChildAt(0))).size());
	}
}
