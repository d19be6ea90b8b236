package app.tga;

import static app.tga.ScorecardTest.tab;
import static app.tga.ScorecardTest.tabs;
import static app.tga.ScorecardTest.testGraph;
import static app.tga.ScorecardTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 12, jobs 4 (summary: questions and marks per chapter) and 5 (areas of strength and improvement); issue 8.9 (area details). */
public class TestAnalysisTest extends JobTestBase {

	@Test
	public void summaryShowsQuestionsAndMarksPerChapter() throws Exception {
		TestWiseGraphActivity g = testGraph("asha");
		shadowOf(g).clickMenuItem(R.id.Summary);
		TabSummaryActivity summary = next(g, TabSummaryActivity.class);
		assertEquals("Questions, Marks", tabs(summary));
		assertEquals("Chapters|Correct|Wrong|Missed|Total|CH1|2|0|0|2/CH2|1|1|0|2|All|3|1|0|4",
				texts(tab(summary, 0, FragmentQuestionSummary.TAG)));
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
		assertNotNull(g.getPackageManager().resolveActivity(topic, 0));
		AreaOfImprovementsDetailsActivity details = Robolectric.buildActivity(AreaOfImprovementsDetailsActivity.class, topic).setup().get();
		assertEquals("Electronic configuration", text(details, R.id.txtTopicName));
		assertEquals("Electronic configuration", details.getSupportActionBar().getTitle());
	}

	@Test
	public void theNetMarkStaysRightWhereDecimalsTakeAComma() throws Exception {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			TestWiseGraphActivity g = testGraph("asha");
			shadowOf(g).clickMenuItem(R.id.Summary);
			String marks = texts(tab(next(g, TabSummaryActivity.class), 1, FragmentWrong.TAG));
			assertTrue(marks, marks.endsWith("|All|3.00|0.25|0.00|2.75"));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
