/*
 * Robolectric tests of the question-of-the-day tile. Each test logs in, waits for the question to
 * load, and then sets the default time zone so that the device clock reads a chosen hour. With the
 * clock inside the daytime window, the tile opens the question, the zoom popup opens and closes,
 * and a saved choice reaches the server. A second tap is then refused. Outside the window the tile
 * shows the winner. An empty save is refused, and once the screen is closed its countdown no
 * longer changes the timer text.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvobex.model.QuestionOfTheDay;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 11, job 7: the question of the day between 09:00 and 17:00, answered once, and its winner outside those hours. */
public class QuestionOfDayTest extends QuizSteps {

	/**
	 * Captured per test instance, because clockAt changes the JVM-wide default zone and later
	 * tests must not inherit it.
	 */
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The tile reads the hour of `new Date()` in the device's zone: pick the zone whose clock now reads hour:30. */
	static void clockAt(int hour) {
		// Offset that makes now read hour:30: e.g. at 10:00 UTC (36000000 ms into the day) with
		// hour 13, 46800000 + 1800000 − 36000000 = 12600000, i.e. UTC+3:30, reading 13:30;
		// floorMod keeps the result in 0 to one day.
		long day = 86400000L, offset = Math.floorMod(hour * 3600000L + 1800000L - System.currentTimeMillis() % day, day);
		// Offsets over half a day become negative, keeping the zone within ±12 h: for hour 20 at
		// 23:00 UTC the raw 77400000 becomes −9000000, i.e. UTC−2:30, reading 20:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Quiz"));
	}

	@Test
	public void answeredOnceDuringTheDay() throws Exception {
		NewDashBoardActivity dashboard = login("neha", "neha123");
		// The question must be loaded before the clock is set and the tile tapped, or the tile has
		// nothing to open.
		waitFor(() -> QuestionOfTheDay.getQOD() != null);
		// 13:30 lies inside the window, so the tile must open the question screen rather than the
		// result.
		clockAt(13);
		tile(dashboard, 5);
		QuestionOfDayActivity qod = next(dashboard, QuestionOfDayActivity.class);
		// Stops the screen's countdown so it cannot end the question while the steps below run.
		qod.timer.cancel();
		assertTrue(shown(qod, R.id.imgGraph));
		assertFalse(shown(qod, R.id.txtQue));
		assertEquals("C. Velocity", text(qod, R.id.radio2));
		click(qod, R.id.imgZoom);
		assertTrue(qod.popup.isShowing());
		((ViewGroup) qod.popup.getContentView()).getChildAt(1).performClick();
		assertFalse(qod.popup.isShowing());

		((RadioButton) qod.findViewById(R.id.radio2)).setChecked(true);
		click(qod, R.id.btnSave);
		waitFor(qod::isFinishing);
		assertEquals("Thank you. Winner of the Day will be declared at 5pm IST", toast());
		// The newest row of the server's answers is the one this save added.
		JSONObject saved = server.data().getJSONArray("qod_answers").getJSONObject(server.data().getJSONArray("qod_answers").length() - 1);
		assertEquals(NEHA, saved.getInt("student_id"));
		assertEquals(3, saved.getInt("answer_id"));

		// With the answer recorded, a second tap only shows a toast and starts no screen.
		tile(dashboard, 5);
		assertEquals("Sorry. You can attempt Question of the Day only once.", toast());
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void winnerOutsideTheDay() throws Exception {
		NewDashBoardActivity dashboard = login("neha", "neha123");
		waitFor(() -> QuestionOfTheDay.getQOD() != null);
		// 20:30 is outside the window, so the tile opens the result screen instead.
		clockAt(20);
		tile(dashboard, 5);
		ResultActivity result = next(dashboard, ResultActivity.class);
		// The winner text arrives after the screen starts, so the test waits until it is
		// non-empty.
		waitFor(() -> text(result, R.id.txtResult).length() > 0);
		assertEquals("Winner of the day: Ravi Kumar (14 s)", text(result, R.id.txtResult));
	}

	@Test
	public void saveWantsAChoiceAndTheClockStopsWithTheScreen() throws Exception {
		NewDashBoardActivity dashboard = login("neha", "neha123");
		waitFor(() -> QuestionOfTheDay.getQOD() != null);
		clockAt(13);
		tile(dashboard, 5);
		// Built through a controller, not next(), so the test can later drive pause, stop and
		// destroy itself.
		ActivityController<QuestionOfDayActivity> c = Robolectric.buildActivity(QuestionOfDayActivity.class,
				started(dashboard, QuestionOfDayActivity.class)).setup();
		click(c.get(), R.id.btnSave);
		assertEquals("Please select an answer.", toast());
		assertFalse(QuestionOfTheDay.getQOD().answer_given);

		c.get().onBackPressed();
		c.pause().stop().destroy();
		TextView clock = (TextView) c.get().findViewById(R.id.txtTimerCount);
		// A marker the running countdown would overwrite; if the text is unchanged after a second
		// of main-looper time, the timer stopped with the screen.
		clock.setText("left");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("left", clock.getText().toString());
	}
}
