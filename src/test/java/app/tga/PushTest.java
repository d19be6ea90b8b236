/*
 * Robolectric tests of push messaging. The first test sets a device id and logs in, then checks
 * the registration request the dashboard starts. It then fakes the registration reply and waits
 * for the server to store the id with the device. The other tests broadcast incoming messages and
 * check where the posted notification's tap leads. They also check that the message clears the
 * matching cached records, and that once the stored login time is moved back each opened screen
 * redirects to the login screen.
 */
package app.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telvirix.activerecords.ActiveRecordBase;
import com.velvobex.model.CalendarInfo;
import com.velvobex.model.DiscussionInfo;
import com.velvobex.model.MessageBoardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 14, jobs 5 and 6: push registration, and push messages opening their screen. */
public class PushTest extends JobTestBase {

	@Test
	public void theDashboardAsksForARegistrationWhichIsSentWithTheDeviceId() throws Exception {
		// The device id must be set before login so that the device record the server later
		// receives carries it as imei_id.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		NewDashBoardActivity dashboard = login("sunil", "sunil123");
		// Takes the first service the dashboard started during start-up, which must be the
		// registration request.
		Intent register = shadowOf(dashboard).getNextStartedService();
		// Action, target package and sender extra are joined so one assertion checks all three.
		assertEquals("com.google.android.c2dm.intent.REGISTER com.google.android.gsf YOUR_SENDER_ID",
				register.getAction() + " " + register.getPackage() + " " + register.getStringExtra("sender"));

		// Stands in for the registration reply, addressed to the app's category, so the app's
		// receiver forwards the id to the server.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory("app.tga").putExtra("registration_id", "APA91-sunil"));
		// The array is the server's live data, so the condition below re-reads it on each check
		// until the new id appears.
		JSONArray devices = server.data().getJSONArray("devices");
		waitFor(() -> devices.toString().contains("APA91-sunil"));
		// The newest entry is the one this registration is expected to have added.
		JSONObject device = devices.getJSONObject(devices.length() - 1);
		assertEquals("14 356938035643809 Android", device.getInt("login_id") + " " + device.getString("imei_id") + " "
				+ device.getString("device_type"));
	}

	@Test
	public void aPushMessageOpensItsScreenByTypeClearsItsCacheAndAsksForLoginOnceExpired() throws Exception {
		login("sunil", "sunil123");
		// Each row pairs the screen a type must open with the cached model that message must
		// clear; the dashboard row has no cache, so its checks are skipped.
		Class<?>[][] cases = { { MessageBoardActivity.class, MessageBoardInfo.class }, { CommentActivity.class, DiscussionInfo.class },
				{ CalenderActivity.class, CalendarInfo.class }, { NewDashBoardActivity.class, null } };
		// types[i] goes with cases[i]: 3 with the message board, 1 with comments, 2 with the
		// calendar and 0 with the dashboard.
		int[] types = { 3, 1, 2, 0 };
		List<Intent> opened = new ArrayList<>();
		for (int i = 0; i < types.length; i++) {
			@SuppressWarnings("unchecked")
			Class<ActiveRecordBase> cache = (Class<ActiveRecordBase>) cases[i][1];
			if (cache != null)
				VelvoBexApplication.Connection().newEntity(cache).save();
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
					.addCategory("app.tga").putExtra("message", "News " + i).putExtra("notification_type", String.valueOf(types[i]))
					.putExtra("notification_id", "2"));
			waitFor(() -> true);
			// The intent saved in the notification's content PendingIntent is what a tap would
			// start; each pass reads the notification under id 0 and expects it to hold the
			// message just sent.
			Intent open = shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
					.getNotification(0).contentIntent).getSavedIntent();
			assertEquals(cases[i][0].getName(), open.getComponent().getClassName());
			assertTrue(open.getBooleanExtra("isFromOther", false));
			if (cache != null)
				assertTrue(VelvoBexApplication.Connection().findAll(cache).isEmpty());
			opened.add(open);
		}
		assertEquals(2, opened.get(1).getIntExtra("DISC_ID", 0));

		// Moves the stored login time back a second; every saved intent is then expected to open a
		// screen that sends the user to LoginActivity.
		SessionTest.prefs().edit().putLong("loginTime", System.currentTimeMillis() - 1000).commit();
		for (Intent open : opened) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(open.getComponent().getClassName()), open)
					.setup().get();
			assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aPushMessageWithoutTextStillNotifies() throws Exception {
		login("sunil", "sunil123");
		// No "message" extra is sent; type 2 must still post a notification that opens the
		// calendar.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("app.tga").putExtra("notification_type", "2").putExtra("notification_id", "2"));
		waitFor(() -> true);
		Intent open = shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
				.getNotification(0).contentIntent).getSavedIntent();
		assertEquals(CalenderActivity.class.getName(), open.getComponent().getClassName());
	}
}
