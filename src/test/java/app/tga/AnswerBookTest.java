/*
 * Drives the answer book reached from a finished test's graph screen: the Answer Key menu item
 * opens a three-tab screen whose Correct, Wrong and Missed tabs list each question with the chosen
 * answer, the correct one where it differs, and the explanation. ScorecardTest and
 * TestAnalysisTest supply the seeded finished tests, tab and row text readers and the screen-turn
 * check, while JobTestBase supplies next and waitFor. Other tests cover a turned screen, a picture
 * wider than the screen, and a reply body that is not JSON.
 */
package app.tga;

import static app.tga.ScorecardTest.tab;
import static app.tga.ScorecardTest.tabs;
import static app.tga.ScorecardTest.testGraph;
import static app.tga.ScorecardTest.texts;
import static app.tga.TestAnalysisTest.madeBy;
import static app.tga.TestAnalysisTest.turned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvirix.urlimageview.UrlImageViewHelper;
import com.velvobex.model.AnswerBookInfo;
import com.velvobex.model.list.AnswerBookList;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Issue 12, job 3: the answer book's Correct, Wrong and Missed tabs with question, answers, explanation and image. */
public class AnswerBookTest extends JobTestBase {

	@Test
	public void correctWrongAndMissedTabsListTheQuestions() throws Exception {
		ScorecardTest.vikramFinishesTests();
		TestWiseGraphActivity g = testGraph("vikram");
		shadowOf(g).clickMenuItem(R.id.AnswerBook);
		TabAnswerBookActivity book = next(g, TabAnswerBookActivity.class);
		// Each tab title carries its count: two correct, one wrong and one missed in the seeded
		// finished test.
		assertEquals("Correct (2), Wrong (1), Missed (1)", tabs(book));
		assertEquals("Answer Key", book.getSupportActionBar().getTitle());

		// Correct rows have no Correct Answer line, because the chosen answer already is the
		// correct one.
		assertEquals("Que 1.|A car starts from rest and accelerates at 2 m/s2 for 2 s. Its final speed is|Your Answer:|B. 4 m/s"
				+ "|v = u + at = 0 + 2 × 2 = 4 m/s./Que 4.|Two cars move the same way at 60 km/h and 40 km/h. The speed of one"
				+ " relative to the other is|Your Answer:|A. 20 km/h|Same direction: subtract the speeds.",
				texts(tab(book, 0, FragmentCorrect.TAG)));

		View wrong = tab(book, 1, FragmentWrong.TAG);
		assertEquals("Que 3.|Your Answer:|A. 10 m|Correct Answer:|B. 20 m|Displacement is the area under the v-t graph.", texts(wrong));
		// the picture question shows the image served for it (96 px) in place of the placeholder icon
		ImageView image = (ImageView) wrong.findViewById(R.id.imgAnsBookGraph);
		// The picture arrives through a background task, so the test polls until the served
		// 96-pixel bitmap has replaced the placeholder.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

		// A missed question has an empty Your Answer followed directly by the correct value.
		assertEquals("Que 2.|A ball is dropped from rest. Taking g = 9.8 m/s2, how far (in m) does it fall in 2 s?|Your Answer:"
				+ "|Correct Answer:|19.6|s = ½gt2 = 0.5 × 9.8 × 4 = 19.6 m.", texts(tab(book, 2, FragmentMissed.TAG)));
	}

	@Test
	public void aTurnedAnswerBookShowsItsRowsOnTheNewScreen() throws Exception {
		TabAnswerBookActivity book = turned(answerKeyTapped(), TabAnswerBookActivity.class);
		String made = madeBy(book, tab(book, 0, FragmentCorrect.TAG), R.id.lstAnswerBook)
				+ madeBy(book, tab(book, 1, FragmentWrong.TAG), R.id.lstAnswerBook)
				+ madeBy(book, tab(book, 2, FragmentMissed.TAG), R.id.lstAnswerBook);
		// All three tabs must report new, meaning each list's rows belong to the recreated screen
		// and not to the one torn down by the turn.
		assertEquals("new new new", made.trim());
	}

	/** A picture wider than the screen (here the screen is narrower than the served 96 px) is shrunk to fit, and the cached picture stays whole for the next row showing it. */
	@Test
	@Config(qualifiers = "w80dp")
	public void aPictureShrunkToTheScreenStaysWholeInTheCache() throws Exception {
		TabAnswerBookActivity book = next(answerKeyTapped(), TabAnswerBookActivity.class);
		tabs(book);
		ListView wrong = (ListView) tab(book, 1, FragmentWrong.TAG).findViewById(R.id.lstAnswerBook);
		// Row 0 of the Wrong list is the picture question, built straight from the adapter.
		ImageView image = (ImageView) wrong.getAdapter().getView(0, null, wrong).findViewById(R.id.imgAnsBookGraph);
		// With the w80dp qualifier the screen is 80 pixels wide, so the shown bitmap is scaled
		// down from 96 to 80.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80);
		ImageView again = new ImageView(book);
		// A fresh view asks for the same URL; UrlImageViewHelper serves it from its memory cache,
		// so it gets the bitmap cached before the row shrank its copy.
		UrlImageViewHelper.setUrlDrawable(again, ((AnswerBookInfo) wrong.getAdapter().getItem(0)).question_graph, null);
		waitFor(() -> again.getDrawable() != null);
		// The cached bitmap must still be usable after the row's shrinking, or every later row
		// showing this picture would fail.
		assertFalse(((BitmapDrawable) again.getDrawable()).getBitmap().isRecycled());
	}

	/** Vikram's finished test's graph, with Answer Key tapped in its menu. */
	static TestWiseGraphActivity answerKeyTapped() throws Exception {
		ScorecardTest.vikramFinishesTests();
		TestWiseGraphActivity g = testGraph("vikram");
		shadowOf(g).clickMenuItem(R.id.AnswerBook);
		return g;
	}

	@Test
	public void aBodyThatIsNotJsonFailsAndKeepsTheStoredAnswers() throws Exception {
		DataLayerTest.offline();
		DataLayerTest.Calls calls = new DataLayerTest.Calls();
		AnswerBookList list = new AnswerBookList();
		list.load(calls, 101);
		list.CallFinish(DataLayerTest.body("{'AnswerList':[{'Data':{'question_id':9003,'question':'Speed?'}}],'result':{'code':0,'error':''}}"));
		list.CallFinish(DataLayerTest.body("<html>502 Bad Gateway</html>"));
		// Three reports in order: the offline load's own, then loaded 1 from the JSON body, then a
		// failure from the HTML body.
		assertEquals(3, calls.size());
		assertEquals("loaded 1", calls.get(1));
		assertTrue(calls.get(2).startsWith("failed "));
		// The failed body does not wipe the one answer stored from the earlier reply.
		assertEquals(1, VelvoBexApplication.Connection().findAll(AnswerBookInfo.class).size());
	}
}
