/*
 * Receives C2DM broadcasts and routes them by action. A registration reply sends the new id with
 * the device IMEI to the server. A pushed message is logged, shown as a notification and, for a
 * sync message, turned into a sync request. The notification's tap target depends on
 * notification_type, and the matching stored list is cleared before the intent is built; other
 * actions are ignored.
 */
package app.tga;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.velvobex.model.ModelDelegates;
import com.velvobex.model.PushNotification;
import com.velvobex.model.helper.ServiceResponse;
import com.velvobex.model.list.CalendarList;
import com.velvobex.model.list.DiscussionList;
import com.velvobex.model.list.MessageBoardList;
import com.telvirix.common.Utils;

public class C2DMReceiver extends BroadcastReceiver {

	static String TAG = "CKC2DM";
	String reg_id = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}

	}

	/**
	 * Handle the message received from c2dm.
	 */
	private void handleMessage(Context context, Intent intent) {

		String accountName = intent.getExtras().getString("Telvirix");
		
		Bundle b = intent.getExtras();
		if (b != null) {
			// Every extra is logged as key : value, which shows the payload's notification_type
			// and notification_id when tracing.
			for (String s : b.keySet()) {
				Utils.LogInfo(s + " : " + b.get(s));
			}
		}

		String message = intent.getExtras().getString("message");
		Utils.LogInfo("Velvobex Message Received--->" + message);
		
		// Both values go through String.valueOf first, so numeric and string extras are read the
		// same way.
		int notification_type = Utils.ConvertToInt(String.valueOf(intent.getExtras().get("notification_type")));
		int notification_id = Utils.ConvertToInt(String.valueOf(intent.getExtras().get("notification_id")));
				
		ShowNotification(context, message, notification_type, notification_id);

		// A sync is requested only for the exact text "sync" when the "Telvirix" extra is present.
		if ("sync".equals(message) && accountName != null) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Messaging request received for account "
						+ accountName);
			}
			ContentResolver.requestSync(new Account(accountName, "com.google"),
					"com.telvirix.googlec2dm", new Bundle());
		}
	}

	/**
	 * Handle registration requests from C2DM
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		// Checked in order: an error extra wins over unregistered, and only then is
		// registration_id used.
		if (intent.getStringExtra("error") != null) {
			Log.d(TAG, "FAILED TO GET REGISTRATION ID *********************************** : " );
		} else if (intent.getStringExtra("unregistered") != null) {
			Log.d(TAG, "UNREGISTERED ID *********************************** : " );
		} else if (registration != null) {
			Log.d(TAG, "REGISTRATION ID *********************************** : " );
			reg_id = registration;

			String imei = Utils.getIMEINO(context);

			try {
				// The outcome of saving the id is not acted on: both callbacks are empty and
				// exceptions are only printed.
				PushNotification.SaveRegistrationId(registration, imei,
						new ModelDelegates.CallDelegate() {
							@Override
							public void CallSuccessfully(ServiceResponse res) {
							}

							@Override
							public void CallFailedWithError(String error) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void ShowNotification(Context context, String message,
			int notification_type, int notification_id) {
		NotificationManager mNotificationManager;

		// A vibration failure, for example without the VIBRATE permission, is logged and the
		// notification still goes out.
		try {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
		} catch (Exception e) {
			Utils.LogException(e);
		}

		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "VelvoBex Message Received";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = "VelvoBex Message Received";
		CharSequence contentText = message;

		Utils.LogInfo("+++++++++++++++++++++++++++++++++"
				+ contentText);

		// Default lights and sound are added; the explicit sound line then sets the system default
		// notification tone.
		notification.defaults |= Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND;

		Uri sounduri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notification.sound = sounduri;

		Intent notificationIntent;
		// Type 3 opens the message board, 1 the comment screen for discussion notification_id, 2
		// the calendar, anything else the dashboard; each marks isFromOther, and the first three
		// first clear their stored list.
		if (notification_type == 3) {
			MessageBoardList.ClearDB();
			notificationIntent = new Intent(context, MessageBoardActivity.class);
			notificationIntent.putExtra("isFromOther", true);
		} else if (notification_type == 1) {
			DiscussionList.ClearDB();
			notificationIntent = new Intent(context, CommentActivity.class);
			notificationIntent.putExtra("DISC_ID", notification_id);
			notificationIntent.putExtra("isFromOther", true);
		} else if (notification_type == 2) {
			CalendarList.ClearDB();
			notificationIntent = new Intent(context, CalenderActivity.class);
			notificationIntent.putExtra("isFromOther", true);
		} else
		{
			notificationIntent = new Intent(context, NewDashBoardActivity.class);
			notificationIntent.putExtra("isFromOther", true);
		}
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		// The request code comes from the message text, so messages that convert to the same
		// number share one PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest intent's
		// extras, such as DISC_ID.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				Utils.ConvertToInt(message), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		notification.defaults = notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The same number is the notification id, so a later message with an equal value replaces
		// the earlier notification instead of adding one.
		int app_id = Utils.ConvertToInt(message);
		mNotificationManager.notify(app_id, notification);
	}
}
