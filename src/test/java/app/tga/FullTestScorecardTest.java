/*
 * Checks full-test scorecards after ScorecardTest.vikramFinishesTests has stored that account's
 * attempts. It covers the section list, a test that was not taken, the per-subject bar graph and
 * its time switch, and the graph's menu. The menu leads to the answer book, the summary tabs and
 * the strength and improvement areas. Screens are opened and read through ScorecardTest's static
 * helpers. The second test repeats the graph and marks checks under a German default locale and
 * expects the same dotted figures.
 */
package app.tga;

import static app.tga.ScorecardTest.bars;
import static app.tga.ScorecardTest.open;
import static app.tga.ScorecardTest.row;
import static app.tga.ScorecardTest.rows;
import static app.tga.ScorecardTest.tab;
import static app.tga.ScorecardTest.tabs;
import static app.tga.ScorecardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Issue 12, job 7: full test (FLT/AIMT) scorecards, the per-subject graph, its switch and its menu. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FullTestScorecardTest extends JobTestBase {

	@Test
	public void fullTestGraphPerSubjectWithAnswersSummaryAndAreas() throws Exception {
		// The finished attempts must exist on the server before login, or the scorecard lists
		// would have nothing to show.
		ScorecardTest.vikramFinishesTests();
		ScoreCardSubjectsActivity sections = ScorecardTest.scorecard(login("vikram", "vikram123"));
		// The second section's only test was not taken, so tapping its row gives a toast instead
		// of a scorecard.
		FLTScorecardListActivity aimt = open(sections, R.id.lstSubject, 1, R.id.llSubjectItem, FLTScorecardListActivity.class);
		row(aimt, R.id.lstScoreCard, 0).findViewById(R.id.rlScorecardItem).performClick();
		assertEquals("You have not given this test. Please give this test to see result.", toast());

		// The first section lists one test, FLT 1, and its row shows imgMark.
		FLTScorecardListActivity flt = open(sections, R.id.lstSubject, 0, R.id.llSubjectItem, FLTScorecardListActivity.class);
		assertEquals("FLT 1", rows(flt, R.id.lstScoreCard));
		assertEquals(View.VISIBLE, row(flt, R.id.lstScoreCard, 0).findViewById(R.id.imgMark).getVisibility());
		FLTSubjectGraphActivity g = open(flt, R.id.lstScoreCard, 0, R.id.rlScorecardItem, FLTSubjectGraphActivity.class);
		// The graph is filled into rlTestWiseGraph asynchronously; waiting for its first child
		// keeps bars from reading an empty layout.
		waitFor(() -> ((LinearLayout) g.findViewById(R.id.rlTestWiseGraph)).getChildCount() > 0);
		assertEquals("FLT 1", g.getSupportActionBar().getTitle());
		// The values match the summary below: S1 has 1 correct of 3 questions (33.3) and S2 has 1
		// of 2 (50.0).
		assertEquals("S1 S2 33.3 * 50.0 *", bars(g));
		// button_time redraws the same graph with minutes per subject and retitles it.
		click(g, R.id.button_time);
		assertEquals("Time Taken (in minutes)", text(g, R.id.txtTitleGraph));
		assertEquals("S1 S2 6.0 * 4.0 *", bars(g));

		shadowOf(g).clickMenuItem(R.id.AnswerBook);
		// The answer book's tab counts equal the All row of the summary: 2 correct, 1 wrong, 2
		// missed.
		assertEquals("Correct (2), Wrong (1), Missed (2)", tabs(next(g, TabAnswerBookActivity.class)));
		shadowOf(g).clickMenuItem(R.id.Summary);
		TabSummaryActivity summary = next(g, TabSummaryActivity.class);
		assertEquals("Subjects|Correct|Wrong|Missed|Total|S1|1|1|1|3/S2|1|0|1|2|All|2|1|2|5",
				texts(tab(summary, 0, FragmentQuestionSummary.TAG)));
		// The marks match 1.00 per correct answer less 0.25 per wrong one: S1 gives 1.00 - 0.25 =
		// 0.75, S2 gives 1.00, and All gives 2.00 - 0.25 = 1.75.
		assertEquals("Subjects|Correct|Wrong|Missed|Total|S1|1.00|0.25|0.0|0.75/S2|1.00|0.00|0.0|1.00|All|2.00|0.25|0.00|1.75",
				texts(tab(summary, 1, FragmentWrong.TAG)));
		shadowOf(g).clickMenuItem(R.id.AreaOf);
		TabAreaOfStudent areas = next(g, TabAreaOfStudent.class);
		// Each areas tab lists a subject followed by its topics, so Physics can appear in both
		// tabs with different topics.
		assertEquals("Physics/SI units/Chemistry/Mole concept", texts(tab(areas, 0, FragmentAreaofStrength.TAG)));
		assertEquals("Physics/Uniformly accelerated motion/Free fall/Chemistry/Electronic configuration",
				texts(tab(areas, 1, FragmentAreaOfImrovements.TAG)));
	}

	@Test
	public void subjectScoresAndMarksStayRightWhereDecimalsTakeAComma() throws Exception {
		ScorecardTest.vikramFinishesTests();
		// The default locale is saved and put back in finally, so later tests in the same JVM do
		// not run under German formatting.
		Locale locale = Locale.getDefault();
		try {
			// Under Locale.GERMANY the default decimal separator is a comma, yet the bars must
			// read exactly as in the first test.
			Locale.setDefault(Locale.GERMANY);
			ScoreCardSubjectsActivity sections = ScorecardTest.scorecard(login("vikram", "vikram123"));
			FLTScorecardListActivity flt = open(sections, R.id.lstSubject, 0, R.id.llSubjectItem, FLTScorecardListActivity.class);
			FLTSubjectGraphActivity g = open(flt, R.id.lstScoreCard, 0, R.id.rlScorecardItem, FLTSubjectGraphActivity.class);
			waitFor(() -> ((LinearLayout) g.findViewById(R.id.rlTestWiseGraph)).getChildCount() > 0);
			assertEquals("S1 S2 33.3 * 50.0 *", bars(g));
			shadowOf(g).clickMenuItem(R.id.Summary);
			String marks = texts(tab(next(g, TabSummaryActivity.class), 1, FragmentWrong.TAG));
			// Only the All row is checked here; passing marks as the message shows the whole text
			// if it fails.
			assertTrue(marks, marks.endsWith("|All|2.00|0.25|0.00|1.75"));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
