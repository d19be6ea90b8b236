/*
 * Robolectric tests of taking a test in the quiz screen, started from the dashboard through the
 * steps that QuizSteps shares. Answers are set directly on the question view shown, and the Next,
 * Previous and Clear buttons and the drawer grid move between questions. After finishing, pausing
 * or timing out, the tests read the server's stored attempt. They check completion, answers keyed
 * by question id and the time used. Some tests change the server's seed data or the connection
 * state and then restore them. The seeding in QuizSteps clears this student's attempts before and
 * after each test.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velvobex.model.AnswerInfo;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.list.QuizList;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 11, jobs 3-5: answering in the quiz, finishing (issue 4's createJson), time-out, pausing and resuming; issue 17.2 and 17.5. */
public class QuizTest extends QuizSteps {

	/**
	 * Checks the radio on the question currently shown without a click or looper turn; the
	 * following tap is what carries the choice forward.
	 */
	static void choose(QuizActivity quiz, int radio) {
		((RadioButton) question(quiz).findViewById(radio)).setChecked(true);
	}

	/**
	 * Types into the answer field of the question shown; this field is used by questions answered
	 * with a value rather than a choice.
	 */
	static void type(QuizActivity quiz, String value) {
		((EditText) question(quiz).findViewById(R.id.edtAnswer)).setText(value);
	}

	@Test
	public void answerMoveJumpZoomAndCountDown() throws Exception {
		QuizActivity quiz = startTest(login("kiran", "kiran123"), "Physics", "Kinematics Test 1");
		assertEquals("Que 1/4", text(quiz, R.id.txtQueCount));
		assertTrue(read(question(quiz), R.id.txtQue).startsWith("A car starts from rest"));
		// Thirty seconds of main-looper time must bring the countdown into its 19th minute,
		// showing that it ticks on that looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(text(quiz, R.id.txtCountDown), text(quiz, R.id.txtCountDown).startsWith("00 : 19 : "));

		choose(quiz, R.id.radio1);
		tap(quiz, R.id.btnNext);
		assertEquals("Que 2/4", text(quiz, R.id.txtQueCount));
		// The second question takes a typed value, so its choice group is hidden.
		assertEquals(View.GONE, question(quiz).findViewById(R.id.radioGroup1).getVisibility());
		type(quiz, "19.6");
		tap(quiz, R.id.btnNext);

		assertEquals("Que 3/4", text(quiz, R.id.txtQueCount));
		// The zoom image loads after the question shows, so the popup can only open once the
		// bitmap is set.
		waitFor(() -> quiz.zoomBitmap != null);
		click(quiz, R.id.imgZoom);
		assertTrue(quiz.popup.isShowing());
		((ViewGroup) quiz.popup.getContentView()).getChildAt(1).performClick();
		assertFalse(quiz.popup.isShowing());

		// Going back must show the typed value kept for that question before Clear empties it.
		tap(quiz, R.id.btnPrevious);
		assertEquals("19.6", read(question(quiz), R.id.edtAnswer));
		tap(quiz, R.id.btnClear);
		assertEquals("", read(question(quiz), R.id.edtAnswer));

		// The handle opens the question grid; tapping cell 0 must jump to question 1, keep its
		// choice and hide the grid again.
		click(quiz, R.id.handle);
		AdapterView<?> grid = (AdapterView<?>) quiz.findViewById(R.id.gridView1);
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Que 1/4", text(quiz, R.id.txtQueCount));
		assertTrue(((RadioButton) question(quiz).findViewById(R.id.radio1)).isChecked());
		assertEquals(View.GONE, quiz.findViewById(R.id.gridView1).getVisibility());
	}

	@Test
	public void finishSendsTheAnswersAndOffersTheResults() throws Exception {
		QuizActivity quiz = startTest(login("kiran", "kiran123"), "Physics", "Kinematics Test 1");
		choose(quiz, R.id.radio1);
		tap(quiz, R.id.btnNext);
		type(quiz, "19.6");
		tap(quiz, R.id.btnNext);
		// Leaving the third question empty must still send it, as an empty answer 9005.
		tap(quiz, R.id.btnNext); // skipped
		choose(quiz, R.id.radio0);
		// On the last question the Next button reads Finish and submits the test.
		assertEquals("Finish", read(question(quiz), R.id.btnNext));
		tap(quiz, R.id.btnNext);

		waitForDialog("Thank you for taking the test.");
		assertEquals(1, attempt(KIRAN, 101).getInt("completed"));
		// Choices are stored one above their radio position, so radio1 becomes 2 and radio0
		// becomes 1; typed values are stored as entered, and answers() sorts by id.
		assertEquals("{9003=2, 9004=19.6, 9005=, 9006=1}", answers(KIRAN, 101));
		// Once sent, the device's own answers for the test must be gone.
		assertTrue(AnswerInfo.getAllAnswerByQuizId(101).isEmpty());
		answerDialog(YES);
		// Yes on the closing dialog opens the test's graph, carrying the test id.
		assertEquals(101, started(quiz, TestWiseGraphActivity.class).getIntExtra("test_id", 0));
	}

	@Test
	public void menuFinishAndTimeOutSubmitToo() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		// An entry ending in ")" makes openTest use the Full Tests tile.
		QuizActivity full = startTest(dashboard, "Full Length Test (FLT)", "FLT 1");
		choose(full, R.id.radio2);
		tap(full, R.id.btnNext);
		shadowOf(full).clickMenuItem(R.id.btnFinish);
		// Finishing from the menu first asks for confirmation, counting answered questions: 1 out
		// of 5 here.
		waitForDialog("You have attempted 1 questions out of 5.");
		answerDialog(YES);
		waitForDialog("Thank you for taking the test.");
		assertEquals(1, attempt(KIRAN, 201).getInt("completed"));
		answerDialog(YES);
		// A full test's results open the subject graph rather than the single-test graph.
		assertEquals(201, started(full, FLTSubjectGraphActivity.class).getIntExtra("test_id", 0));

		QuizActivity timed = startTest(dashboard, "Physics", "Measurement Basics");
		choose(timed, R.id.radio2);
		// Ten minutes of main-looper time must use up this test's limit, showing the time-over
		// dialog with the clock at zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitForDialog("Time is over.");
		assertEquals("00 : 00 : 00", text(timed, R.id.txtCountDown));
		answerDialog(YES);
		waitForDialog("Thank you for taking the test.");
		assertEquals(1, attempt(KIRAN, 103).getInt("completed"));
		// No on the closing dialog returns to the dashboard with CLEAR_TOP.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(timed, NewDashBoardActivity.class).getFlags());
	}

	@Test
	public void pauseThenResumeAtTheFirstUnanswered() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		QuizActivity quiz = startTest(dashboard, "Physics", "Kinematics Test 1");
		choose(quiz, R.id.radio1);
		tap(quiz, R.id.btnNext);
		// Pausing sends only the answered questions, with completed left at 0.
		shadowOf(quiz).clickMenuItem(R.id.btnPause);
		answerDialog(YES);
		waitFor(quiz::isFinishing);
		assertEquals("Your answers have been saved. You can resume this test later.", toast());
		assertEquals(0, attempt(KIRAN, 101).getInt("completed"));
		assertEquals("{9003=2}", answers(KIRAN, 101));

		McqDetailActivity detail = openTest(dashboard, "Physics", "Kinematics Test 1");
		// A stored unfinished attempt relabels the start button.
		assertEquals("Resume Test", text(detail, R.id.btnStartTest));
		click(detail, R.id.btnStartTest);
		QuizActivity resumed = next(detail, QuizActivity.class);
		// Resume opens at the first unanswered question, the second here.
		assertEquals("Que 2/4", text(resumed, R.id.txtQueCount));

		type(resumed, "20");
		tap(resumed, R.id.btnNext);
		resumed.onBackPressed();
		// Back followed by the neutral button saves the new answer and leaves, with the attempt
		// still unfinished.
		answerDialog(DialogInterface.BUTTON_NEUTRAL);
		waitFor(resumed::isFinishing);
		assertEquals("{9003=2, 9004=20}", answers(KIRAN, 101));
		assertEquals(0, attempt(KIRAN, 101).getInt("completed"));
	}

	@Test
	public void aFinishedTestIsCountedOnTheScorecardAtOnce() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		// The subject-wise count of finished tests must rise by one right after a finish, with no
		// reload of the scorecard.
		assertTrue(ScorecardTest.rows(ScorecardTest.scorecard(dashboard), R.id.lstSubject).endsWith("Subject wise  (0/4)"));
		QuizActivity quiz = startTest(dashboard, "Physics", "Measurement Basics");
		// Two Next taps with no answers reach and press Finish on this two-question test.
		tap(quiz, R.id.btnNext);
		tap(quiz, R.id.btnNext);
		waitForDialog("Thank you for taking the test.");
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ScorecardTest.rows(ScorecardTest.scorecard(dashboard), R.id.lstSubject).endsWith("Subject wise  (1/4)"));
	}

	@Test
	public void aRandomOrderTestIsScoredOnTheQuestionsItShowed() throws Exception {
		QuizActivity quiz = startTest(login("kiran", "kiran123"), "Physics", "Physics Practice (random order)");
		for (int radio : new int[] { R.id.radio2, R.id.radio0, R.id.radio1 }) {
			choose(quiz, radio);
			tap(quiz, R.id.btnNext);
		}
		type(quiz, "19.6");
		tap(quiz, R.id.btnNext);
		waitForDialog("Thank you for taking the test.");
		// The expected map lists each answer under the question id it was given for.
		assertEquals("{9001=3, 9002=1, 9003=2, 9004=19.6}", answers(KIRAN, 102));
		answerDialog(YES);
		TestWiseGraphActivity graph = Robolectric.buildActivity(TestWiseGraphActivity.class, started(quiz, TestWiseGraphActivity.class)).setup().get();
		waitFor(() -> ((ViewGroup) graph.findViewById(R.id.rlTestWiseGraph)).getChildCount() > 0);
		assertEquals("2.75", text(graph, R.id.txtMyAverageScore));
	}

	@Test
	public void aTitleNamingChaptersDoesNotStopTheQuizList() throws Exception {
		DataLayerTest.offline();
		DataLayerTest.Calls calls = new DataLayerTest.Calls();
		QuizList list = new QuizList();
		list.loadQuiz(901, calls);
		// Drops the calls recorded by loadQuiz so that only the outcome of CallFinish is compared.
		calls.clear();
		// The first entry has "Chapters" in its title but no Chapters key; both entries must still
		// load, and the second's chapter numbers are joined as "1,2".
		list.CallFinish(DataLayerTest.body("{'QuizList':[{'Data':{'id':901,'test_title':'Chapters 1 to 3 revision'}},"
				+ "{'Data':{'id':902,'test_title':'Units','Chapters':[{'chapter_no':'1'},{'chapter_no':'2'}]}}],'result':{'code':0,'error':''}}"));
		assertEquals("[loaded 2]", calls.toString());
		assertEquals("1,2", QuizInfo.getQuizeByQuizId(902).chap_no);
	}

	@Test
	public void aOneQuestionTestIsTakenAndItsClockStopsAtTheFinish() throws Exception {
		JSONArray quizzes = server.data().getJSONArray("quizzes");
		// Adds a one-question test with a 5-minute limit to the server's seed; the finally block
		// removes it, so other tests see the seed unchanged.
		quizzes.put(new JSONObject().put("id", 104).put("title", "Units Check").put("quiz_type", 0).put("test_type", 1).put("subject_id", 3)
				.put("class_id", 1).put("standard_id", 11).put("time_limit", 5).put("add_date", "2024-07-05 09:00:00").put("questions", new JSONArray().put(9001)));
		try {
			QuizActivity quiz = startTest(login("kiran", "kiran123"), "Physics", "Units Check");
			assertEquals("Que 1/1", text(quiz, R.id.txtQueCount));
			choose(quiz, R.id.radio2);
			tap(quiz, R.id.btnNext); // Finish
			waitForDialog("Thank you for taking the test.");
			assertEquals("{9001=3}", answers(KIRAN, 104));
			// Six minutes is past the limit, so a clock still running would replace the closing
			// dialog with the time-over one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Thank you"));
		} finally {
			quizzes.remove(quizzes.length() - 1);
		}
	}

	/**
	 * Opens the drawer and taps the grid cell at this position, then runs the main looper so the
	 * jump takes effect.
	 */
	static void jump(QuizActivity quiz, int position) {
		click(quiz, R.id.handle);
		AdapterView<?> grid = (AdapterView<?>) quiz.findViewById(R.id.gridView1);
		grid.getAdapter().getView(position, null, grid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aJumpFromTheDrawerKeepsTheAnswerShown() throws Exception {
		QuizActivity quiz = startTest(login("kiran", "kiran123"), "Physics", "Kinematics Test 1");
		choose(quiz, R.id.radio1);
		jump(quiz, 2);
		assertEquals("Que 3/4", text(quiz, R.id.txtQueCount));
		// After a jump, the question holder must hold only the one question view.
		assertEquals(1, ((ViewGroup) quiz.findViewById(R.id.rlTest)).getChildCount());
		jump(quiz, 0);
		assertTrue(((RadioButton) question(quiz).findViewById(R.id.radio1)).isChecked());
	}

	@Test
	public void aPausedTestResumesWithItsTimeLeftEvenWithEveryQuestionAnswered() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		McqDetailActivity detail = openTest(dashboard, "Physics", "Measurement Basics");
		click(detail, R.id.btnStartTest);
		// Kept as a controller so the test can send the screen away and back.
		ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class, started(detail, QuizActivity.class)).setup();
		QuizActivity quiz = c.get();
		choose(quiz, R.id.radio2);
		tap(quiz, R.id.btnNext);
		choose(quiz, R.id.radio1);
		// Both questions now have choices; Previous leaves the first question on screen.
		tap(quiz, R.id.btnPrevious);
		// 1500 ms is the least time the stored attempt must then show.
		Thread.sleep(1500); // the test's times are the device clock's
		c.pause().stop().restart().start().resume(); // away from the app and back
		shadowOf(quiz).clickMenuItem(R.id.btnPause);
		answerDialog(YES);
		waitFor(quiz::isFinishing);
		long used = attempt(KIRAN, 103).getLong("time_ms");
		assertTrue("" + used, used >= 1500);

		McqDetailActivity again = openTest(dashboard, "Physics", "Measurement Basics");
		click(again, R.id.btnStartTest);
		QuizActivity resumed = next(again, QuizActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Que 2/2", text(resumed, R.id.txtQueCount));
		String clock = text(resumed, R.id.txtCountDown); // "00 : 09 : 58"
		// Minutes come from characters 5–7 and seconds from 10–12: "00 : 09 : 58" gives 9 × 60 +
		// 58 = 598 seconds.
		long shown = Integer.parseInt(clock.substring(5, 7)) * 60 + Integer.parseInt(clock.substring(10, 12));
		// The shown time must be the 600-second limit less the whole seconds used, within 2 s:
		// e.g. 1700 ms used gives an expected 599.
		assertTrue(clock + " after " + used, Math.abs(shown - (600 - used / 1000)) <= 2);
	}

	@Test
	public void anAnswerKeptOfflineForAnotherTestDoesNotStopThisOne() throws Exception {
		NewDashBoardActivity dashboard = login("kiran", "kiran123");
		QuizActivity first = startTest(dashboard, "Physics", "Measurement Basics");
		// With the connection off, this pause is kept on the device rather than sent.
		OfflineFinishTest.connection(false);
		shadowOf(first).clickMenuItem(R.id.btnPause);
		answerDialog(YES);
		waitFor(first::isFinishing);

		OfflineFinishTest.connection(true);
		QuizActivity second = startTest(dashboard, "Physics", "Kinematics Test 1");
		OfflineFinishTest.connection(false);
		choose(second, R.id.radio1);
		tap(second, R.id.btnNext); // kept on the device for Kinematics Test 1
		shadowOf(second).clickMenuItem(R.id.btnPause);
		answerDialog(YES);
		waitFor(second::isFinishing);

		// When this test resumes, the device still holds an answer for another test; Next must
		// still advance here.
		McqDetailActivity detail = openTest(dashboard, "Physics", "Measurement Basics");
		click(detail, R.id.btnStartTest);
		QuizActivity resumed = next(detail, QuizActivity.class);
		choose(resumed, R.id.radio1);
		tap(resumed, R.id.btnNext);
		assertTrue(text(resumed, R.id.txtQueCount).startsWith("Que 2/"));
	}
}
