/*
 * Covers the summary and areas screens opened from a test's graph menu, using the ScorecardTest
 * helpers testGraph, tabs, tab and texts. In the expected strings, "|" separates cells and "/"
 * separates rows. Further checks cover the net mark under a comma-decimal locale and a rotation.
 * For the rotation, turned builds the started screen, visits every tab and recreates it. madeBy
 * then checks which activity's context builds each list's rows.
 */
package app.tga;

import static app.tga.ScorecardTest.tab;
import static app.tga.ScorecardTest.tabs;
import static app.tga.ScorecardTest.testGraph;
import static app.tga.ScorecardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 12, jobs 4 (summary: questions and marks per chapter) and 5 (areas of strength and improvement); issue 8.9 (area details). */
public class TestAnalysisTest extends JobTestBase {

	@Test
	public void summaryShowsQuestionsAndMarksPerChapter() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		shadowOf(g).clickMenuItem(R.id.Summary);
		TabSummaryActivity summary = next(g, TabSummaryActivity.class);
		assertEquals("Questions, Marks", tabs(summary));
		// Chapter 2 has one correct and one wrong answer, which gives a total of 2. The All row
		// adds the chapters: 3 correct, 1 wrong, 4 in all.
		assertEquals("Chapters|Correct|Wrong|Missed|Total|CH1|2|0|0|2/CH2|1|1|0|2|All|3|1|0|4",
				texts(tab(summary, 0, FragmentQuestionSummary.TAG)));
		// Each wrong answer costs 0.25. CH2 gives 1.00 - 0.25 = 0.75, and All gives 3.00 - 0.25 =
		// 2.75.
		assertEquals("Chapters|Correct|Wrong|Missed|Total|CH1|2.00|0.00|0.0|2.00/CH2|1.00|0.25|0.0|0.75|All|3.00|0.25|0.00|2.75",
				texts(tab(summary, 1, FragmentWrong.TAG)));
	}

	@Test
	public void areasOfStrengthAndImprovementPerChapter() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		shadowOf(g).clickMenuItem(R.id.AreaOf);
		TabAreaOfStudent areas = next(g, TabAreaOfStudent.class);
		assertEquals("Strength, Improvements", tabs(areas));
		assertEquals("Some Basic Concepts of Chemistry/Mole concept/Molar mass/Structure of Atom/Subatomic particles",
				texts(tab(areas, 0, FragmentAreaofStrength.TAG)));
		assertEquals("Structure of Atom/Electronic configuration", texts(tab(areas, 1, FragmentAreaOfImrovements.TAG)));

		// nothing in the app starts the details screen; it opens by explicit intent with the topic
		Intent topic = new Intent(g, AreaOfImprovementsDetailsActivity.class).putExtra("TopicName", "Electronic configuration");
		// A non-null match shows the details activity is declared, so the explicit intent can open
		// it.
		assertNotNull(g.getPackageManager().resolveActivity(topic, 0));
		AreaOfImprovementsDetailsActivity details = Robolectric.buildActivity(AreaOfImprovementsDetailsActivity.class, topic).setup().get();
		assertEquals("Electronic configuration", text(details, R.id.txtTopicName));
		// The TopicName extra becomes both the screen's text and its action bar title.
		assertEquals("Electronic configuration", details.getSupportActionBar().getTitle());
	}

	@Test
	public void theNetMarkStaysRightWhereDecimalsTakeAComma() throws Exception {
		Locale locale = Locale.getDefault();
		try {
			// The German locale writes decimals with a comma. The marks must still read with a
			// point, so a locale-formatted number reparsed later would break the totals.
			Locale.setDefault(Locale.GERMANY);
			TestWiseGraphActivity g = testGraph("asha");
			shadowOf(g).clickMenuItem(R.id.Summary);
			String marks = texts(tab(next(g, TabSummaryActivity.class), 1, FragmentWrong.TAG));
			// The full marks string is passed as the failure message, so a mismatch shows what was
			// rendered.
			assertTrue(marks, marks.endsWith("|All|3.00|0.25|0.00|2.75"));
		} finally {
			// Restores the default locale, which is shared by every later test in the run.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void turnedSummaryAndAreasShowTheirRowsOnTheNewScreen() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		shadowOf(g).clickMenuItem(R.id.Summary);
		TabSummaryActivity summary = turned(g, TabSummaryActivity.class);
		shadowOf(g).clickMenuItem(R.id.AreaOf);
		TabAreaOfStudent areas = turned(g, TabAreaOfStudent.class);
		// All four must read "new". After recreate, the restored fragments' lists must build their
		// rows with the new activity's context, not with the destroyed one.
		String made = madeBy(summary, tab(summary, 0, FragmentQuestionSummary.TAG), R.id.lstScoreBoard)
				+ madeBy(summary, tab(summary, 1, FragmentWrong.TAG), R.id.lstScoreBoard)
				+ madeBy(areas, tab(areas, 0, FragmentAreaofStrength.TAG), R.id.lstSubject)
				+ madeBy(areas, tab(areas, 1, FragmentAreaOfImrovements.TAG), R.id.lstSubject);
		assertEquals("new new new new", made.trim());
	}

	/**
	 * Builds the screen the activity started, visits each of its tabs and turns the device: the
	 * screen is made anew and the system restores its fragments without their newInstance.
	 */
	static <T extends SherlockFragmentActivity> T turned(Activity from, Class<T> type) throws Exception {
		// Peeking leaves the intent queued for the getNextStartedActivity call that builds the
		// screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		ActivityController<T> screen = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
		tabs(screen.get());
		// Each tab is selected from last to first, and the main looper is idled each time, so
		// every tab's fragment exists before the rotation.
		for (int i = screen.get().getSupportActionBar().getTabCount() - 1; i >= 0; i--) {
			screen.get().getSupportActionBar().setSelectedNavigationItem(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// recreate destroys and rebuilds the activity, so the fragments come back through restore
		// rather than newInstance.
		screen.recreate();
		tabs(screen.get());
		return screen.get();
	}

	/** "new " when the first row of the fragment view's list is made by the shown screen, "old " when by the one it replaced. */
	static String madeBy(Activity shown, View fragment, int list) {
		AdapterView<?> l = (AdapterView<?>) fragment.findViewById(list);
		// getView with a null convert view builds a fresh first row, and its context is compared
		// by identity with the shown screen. The list must hold at least one row.
		return l.getAdapter().getView(0, null, l).getContext() == shown ? "new " : "old ";
	}
}
