/*
 * Opens a test's detail screen through the QuizSteps helpers and checks its title, subject, time
 * limit and question count. It then starts the test and checks the first question of the quiz. A
 * second test is built from chapters; it is started the same way, and the question grid is used to
 * jump to its fourth question, which takes a typed answer.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;

/** Issue 11, job 2: a test's detail screen and Start, for a linear test and (issue 8.3) a test drawn from chapters. */
public class McqDetailTest extends QuizSteps {

	@Test
	public void detailShowsTheTestAndStartOpensTheQuiz() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		McqDetailActivity detail = openTest(dashboard, "Physics", "Kinematics Test 1");
		assertEquals("Kinematics Test 1", text(detail, R.id.txtTestTitle));
		assertEquals("Physics", text(detail, R.id.txtMcqSubject));
		assertEquals("20 min", text(detail, R.id.txtTimeLimit));
		assertEquals("4", text(detail, R.id.txtQuestionLimit));
		click(detail, R.id.btnStartTest);
		// Start disables its own button at the tap, before the quiz screen is built, so a second
		// tap cannot start the quiz twice.
		assertFalse(detail.findViewById(R.id.btnStartTest).isEnabled());
		QuizActivity linear = next(detail, QuizActivity.class);
		assertEquals("Que 1/4", text(linear, R.id.txtQueCount));
		assertTrue(read(question(linear), R.id.txtQue).startsWith("A car starts from rest"));

		// Test 102 draws its questions from chapters 1 and 2 (load-questionbank): the fourth is the numeric free-fall one.
		McqDetailActivity chapters = openTest(dashboard, "Physics", "Physics Practice (random order)");
		click(chapters, R.id.btnStartTest);
		QuizActivity quiz = next(chapters, QuizActivity.class);
		assertFalse(quiz.isFinishing());
		assertEquals("Que 1/4", text(quiz, R.id.txtQueCount));
		assertTrue(read(question(quiz), R.id.txtQue).startsWith("Which of these is a base SI unit?"));
		// Tapping handle exposes gridView1; the adapter's view for position 3, the fourth
		// question, is built and clicked directly, and the main looper is idled so the jump takes
		// effect.
		click(quiz, R.id.handle);
		AdapterView<?> grid = (AdapterView<?>) quiz.findViewById(R.id.gridView1);
		grid.getAdapter().getView(3, null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(read(question(quiz), R.id.txtQue).startsWith("A ball is dropped from rest."));
		// edtAnswer being visible marks a question answered by typing rather than by radio
		// buttons.
		assertEquals(View.VISIBLE, question(quiz).findViewById(R.id.edtAnswer).getVisibility());
	}
}
