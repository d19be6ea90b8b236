/*
 * Covers the calendar screen opened from the dashboard: the events listed for a logged-in student
 * and their detail screen, events added through the device's calendar editor being stored, sent to
 * the server and listed once, an event exported to the device editor, and reminder alarms with the
 * notification they raise. The helpers tap a dashboard tile, build the calendar under an
 * ActivityController so it can be paused and resumed, read the list's event titles, open a detail
 * screen by title, and insert rows into the device calendar provider registered for
 * com.android.calendar.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.providers.calendar.CalendarProviderStandIn;
import com.velvobex.model.CalendarInfo;
import com.velvobex.model.LoadedData;
import com.velvobex.model.SubjectInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Issue 14, jobs 1-4 (and issue 8.1, 8.2, 8.7, 17.3): the calendar, adding and exporting events, reminders. */
public class CalendarTest extends JobTestBase {

	/**
	 * Events table of the device calendar provider; device() inserts rows here as if the user had
	 * saved them in the device's own editor.
	 */
	static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	/** Taps a dashboard tile (0 Subjects ... 6 Calendar ... 8 Message Board). */
	static void tile(NewDashBoardActivity dashboard, int position) {
		// The tile is built straight from the grid's adapter and the click goes to its
		// rl_grid_item layout, the view that starts the screen.
		GridView grid = (GridView) dashboard.findViewById(R.id.gridMenu);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.rl_grid_item).performClick();
	}

	static ActivityController<CalenderActivity> calendar(NewDashBoardActivity dashboard) throws Exception {
		tile(dashboard, 6);
		// Builds the calendar from the Intent the dashboard started and keeps the controller, so
		// tests can pause and resume the same screen.
		ActivityController<CalenderActivity> c = Robolectric.buildActivity(CalenderActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup();
		// The events load in the background and the list only gets an adapter once they have
		// arrived.
		waitFor(() -> list(c.get()).getAdapter() != null);
		return c;
	}

	static ListView list(CalenderActivity calendar) {
		return (ListView) calendar.findViewById(R.id.lstCalender);
	}

	static List<String> titles(CalenderActivity calendar) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list(calendar).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((CalendarInfo) a.getItem(i)).title);
		return out;
	}

	/** Resumes the screen again and waits until it has shown a list anew. */
	static void resume(ActivityController<CalenderActivity> c) throws Exception {
		// The current adapter is kept so the wait below ends only when the resumed screen has set
		// a different one, which shows it has reloaded.
		ListAdapter before = list(c.get()).getAdapter();
		c.pause().resume();
		waitFor(() -> list(c.get()).getAdapter() != before);
	}

	static CalenderDetailActivity detail(CalenderActivity calendar, String title) throws Exception {
		ListView list = list(calendar);
		// The row at the title's position in titles() is built from the adapter and its
		// rlCalender_Item layout is clicked to open the detail.
		list.getAdapter().getView(titles(calendar).indexOf(title), null, list).findViewById(R.id.rlCalender_Item).performClick();
		return next(calendar, CalenderDetailActivity.class);
	}

	static long millis(String date, String time) throws Exception {
		// Reads the app's date and 12-hour time text, such as 03/14/2031 04:00 PM, in the device's
		// default time zone, so results match the millisecond extras the screens put in their
		// intents.
		return new SimpleDateFormat("MM/dd/yyyy hh:mm a").parse(date + " " + time).getTime();
	}

	@Test
	public void theStudentsEventsOpenTheirDetailAndLoadingThemKeepsCachedSubjects() throws Exception {
		NewDashBoardActivity dashboard = login("sunil", "sunil123");
		// Opening Subjects first caches the subject list, so the later check can show that loading
		// the calendar leaves it in the database.
		tile(dashboard, 0);
		SubjectListActivity subjects = next(dashboard, SubjectListActivity.class);
		waitFor(() -> ((ListView) subjects.findViewById(R.id.lstSubject)).getAdapter() != null);

		CalenderActivity calendar = calendar(dashboard).get();
		List<String> titles = titles(calendar);
		assertTrue(titles.contains("Physics FLT") && titles.contains("Parent-teacher meeting"));
		// A seeded event that is not meant for this student must stay out of the list.
		assertFalse(titles.contains("Group study"));
		assertFalse(VelvoBexApplication.Connection().findAll(SubjectInfo.class).isEmpty());

		CalenderDetailActivity detail = detail(calendar, "Physics FLT");
		// The expected dates are read from the server's seeded event with id 1, so the check
		// follows whatever dates the seed holds.
		JSONObject seed = SyncTest.find("events", "id", 1);
		assertEquals("Physics FLT", detail.getSupportActionBar().getTitle());
		// The expected text joins description, location, start and end date with time, then the
		// repeat flag and period; this event shows Yes with period 0.
		assertEquals("Full length test in the main hall. | Main hall | " + seed.getString("start_date") + " 10:00 AM - "
				+ seed.getString("end_date") + " 01:00 PM | Yes 0",
				text(detail, R.id.txtDescription) + " | " + text(detail, R.id.txtLocation) + " | " + text(detail, R.id.txtStartDate)
						+ " " + text(detail, R.id.txtStartTime) + " - " + text(detail, R.id.txtEndDate) + " "
						+ text(detail, R.id.txtEndTime) + " | " + text(detail, R.id.txtRepeated) + " " + text(detail, R.id.txtRepeatperiod));
	}

	@Test
	public void anEventAddedInTheDeviceEditorIsStoredSentAndListedOnce() throws Exception {
		// Registers a calendar provider for com.android.calendar so that device() inserts and the
		// screen's queries have somewhere to go.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		// Two events already in the device calendar mean the editor is opened for the next one,
		// whose id 3 is passed as the _id extra.
		device("Dentist", 1000L, 2000L, 0);
		device("Gym", 3000L, 4000L, 0);
		NewDashBoardActivity dashboard = login("sunil", "sunil123");
		ActivityController<CalenderActivity> c = calendar(dashboard);
		shadowOf(c.get()).clickMenuItem(R.id.btnAddComment);
		Intent editor = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event 3",
				editor.getAction() + " " + editor.getType() + " " + editor.getIntExtra("_id", 0));

		// GregorianCalendar months count from 0, so 2 is March: 14 March 2031 at 3:30 PM, which
		// the sent record shows as 03/14/2031 03:30 PM.
		long start = new GregorianCalendar(2031, 2, 14, 15, 30).getTimeInMillis();
		// Stands for the user saving the event in the device editor before returning to the app.
		device("Lab session", start, start + 3600000L, 0);
		// Coming back to the screen makes it pick up the new device row, store it and send it to
		// the server.
		resume(c);
		waitFor(() -> "Event Successfully saved".equals(toast()));
		JSONArray events = server.data().getJSONArray("events");
		JSONObject sent = events.getJSONObject(events.length() - 1);
		// The sent record holds the logged-in student's login_id 14 and the times as text; one
		// hour after 03:30 PM gives 04:30 PM.
		assertEquals("14 Lab session Physics practical Lab 2 03/14/2031 03:30 PM 04:30 PM", sent.getInt("login_id") + " "
				+ sent.getString("title") + " " + sent.getString("description") + " " + sent.getString("location") + " "
				+ sent.getString("start_date") + " " + sent.getString("start_time") + " " + sent.getString("end_time"));
		waitFor(() -> titles(c.get()).contains("Lab session"));
		// hasAlarm was 0 for this event, so no reminder alarm may be scheduled.
		assertNull(shadowOf(c.get().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		resume(c);
		// A second resume must not add the same device event again.
		assertEquals(1, titles(c.get()).stream().filter("Lab session"::equals).count());

		// A week on, the cached calendar is stale and is loaded from the server again.
		for (LoadedData d : VelvoBexApplication.Connection().findAll(LoadedData.class)) {
			// With loaded_time 0, loaded_time plus BaseModel's one-week period is far below the
			// current time, so shouldLoadNewData is true for every cached list.
			d.loaded_time = 0;
			d.save();
		}
		// After reloading from the server, which now also returns the sent event, the list must
		// still hold it only once.
		resume(c);
		resume(c);
		assertEquals(1, titles(c.get()).stream().filter("Lab session"::equals).count());
	}

	/**
	 * Inserts one device event with a fixed description and location; alarm 1 marks it as having a
	 * reminder, 0 as having none.
	 */
	static void device(String title, long start, long end, int alarm) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("description", "Physics practical");
		v.put("dtstart", start);
		v.put("dtend", end);
		v.put("eventLocation", "Lab 2");
		v.put("hasAlarm", alarm);
		RuntimeEnvironment.getApplication().getContentResolver().insert(EVENTS, v);
	}

	@Test
	public void anEventIsExportedToTheDeviceCalendarEditor() throws Exception {
		// On the detail screen the btnAddComment menu item exports the event to the device editor
		// instead of adding one.
		CalenderDetailActivity detail = detail(calendar(login("sunil", "sunil123")).get(), "Parent-teacher meeting");
		shadowOf(detail).clickMenuItem(R.id.btnAddComment);
		Intent editor = shadowOf(detail).getNextStartedActivity();
		JSONObject seed = SyncTest.find("events", "id", 2);
		assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event", editor.getAction() + " " + editor.getType());
		assertEquals("Parent-teacher meeting | Term progress review. | Room 4", editor.getStringExtra("title") + " | "
				+ editor.getStringExtra("description") + " | " + editor.getStringExtra("eventLocation"));
		// beginTime and endTime must be the seeded dates at 4 PM and 6 PM, parsed by millis() in
		// device-local time.
		assertEquals(millis(seed.getString("start_date"), "04:00 PM"), editor.getLongExtra("beginTime", 0));
		assertEquals(millis(seed.getString("end_date"), "06:00 PM"), editor.getLongExtra("endTime", 0));
	}

	@Test
	public void eachAddedEventWithAReminderIsRemindedAtItsStartAndTheReminderOpensIt() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		ActivityController<CalenderActivity> c = calendar(login("priya", "priya123"));
		ShadowAlarmManager alarms = shadowOf(c.get().getSystemService(AlarmManager.class));
		long start = new GregorianCalendar(2031, 2, 14, 15, 30).getTimeInMillis();
		// Each pass adds one event with a reminder through the editor flow, then checks its alarm,
		// its notification and where the notification leads.
		for (String title : new String[] { "Maths tuition", "Physics revision" }) {
			shadowOf(c.get()).clickMenuItem(R.id.btnAddComment);
			device(title, start, start + 3600000L, 1);
			resume(c);
			waitFor(() -> titles(c.get()).contains(title));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			// The alarm fires exactly at the event's start, with no advance notice.
			assertEquals(start, alarm.getTriggerAtMs());
			// Runs the alarm's saved intent through NotificationService by hand, as the alarm
			// going off would.
			Robolectric.buildIntentService(NotificationService.class, shadowOf(alarm.operation).getSavedIntent()).create().handleIntent();

			// The reminder is posted under notification id 1.
			Notification reminder = shadowOf(c.get().getSystemService(NotificationManager.class)).getNotification(1);
			Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
			// The reminder's content intent opens the detail screen of the same event, told apart
			// by its title.
			assertEquals(title, Robolectric.buildActivity(CalenderDetailActivity.class, open).setup().get().getSupportActionBar().getTitle());
		}
	}

	@Test
	public void twoAddedEventsWithRemindersKeepAnAlarmEach() throws Exception {
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
		ActivityController<CalenderActivity> c = calendar(login("priya", "priya123"));
		long start = new GregorianCalendar(2031, 2, 14, 15, 30).getTimeInMillis();
		// Both events start at the same moment, so the check below shows the second alarm does not
		// replace the first.
		for (String title : new String[] { "Maths tuition", "Physics revision" }) {
			shadowOf(c.get()).clickMenuItem(R.id.btnAddComment);
			device(title, start, start + 3600000L, 1);
			resume(c);
			waitFor(() -> titles(c.get()).contains(title));
		}
		assertEquals(2, shadowOf(c.get().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
	}
}
