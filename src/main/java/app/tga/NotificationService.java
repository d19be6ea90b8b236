/*
 * Posts a reminder notification, with the default sound and dismissal on tap, for each intent it
 * receives; tapping it opens CalenderDetailActivity with the intent's calendar id. Intents are
 * handled one at a time on the IntentService worker thread. Every notification uses NOTIF_ID, so a
 * new reminder replaces the one already shown.
 */
package app.tga;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationService extends IntentService 
{
    private static final int NOTIF_ID = 1;
    public NotificationService() {
        super("NotificationService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing cal_id defaults to 0 and is passed on unchanged to the detail screen.
        long cal_id = intent.getLongExtra("cal_id", 0);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.ic_launcher,"reminder",when);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(this, CalenderDetailActivity.class);
        notificationIntent.putExtra("cal_id", cal_id);
        // With request code 0, an existing matching PendingIntent is reused with its extras updated
        // to this cal_id, which is not part of the match.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(VelvoBexApplication.getContext(), "It's about time", "You should open the app now", contentIntent);
        nm.notify(NOTIF_ID, notification);
    }
}
