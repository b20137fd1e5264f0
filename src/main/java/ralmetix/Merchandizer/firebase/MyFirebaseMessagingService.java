/*
 * Receives Firebase Cloud Messaging messages and shows a notification for each one. It can also
 * ask the cache manager to fetch device commands for the stored company and user. A message with a
 * notification payload uses the app name as title and the payload body. Otherwise the title and
 * body come from the data keys MsgT and MsgB. sendNotification wakes the screen for up to 8
 * seconds and builds a notification that opens LoginScreen. It posts it on a channel whose id
 * includes the stored company name. Every notification uses id 0, so each new one replaces the one
 * before.
 */
package ralmetix.Merchandizer.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.ui.LoginScreen;

/**
 * Handles Firebase push messages
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Both fields are replaced each time a notification is shown.
     */
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() != null) {
            sendNotification(getString(R.string.app_name), remoteMessage.getNotification().getBody());
        } else {
            sendNotification(remoteMessage.getData().get("MsgT"), remoteMessage.getData().get("MsgB"));
        }


        String pushNotificationType = (remoteMessage.getData().get("Type"));
        // The Type key is read from the data map for both message kinds. isEmpty also rejects
        // null, and the match ignores case, so "device.commands.refresh" triggers a refresh too.
        if (!TextUtils.isEmpty(pushNotificationType) && pushNotificationType.equalsIgnoreCase(PushNotificationType.RefreshCommands)) {
            getCommands();
        }
    }

    private void getCommands() {
        try {
            // The fetch runs only when both company and user are known. Any exception is printed
            // and the message handling still completes.
            if (CommonHelper.getCompanyName() != null && CommonHelper.getUserId() != null) {
                CommonHelper.getCacheManager().getDeviceCommands(CommonHelper.getCompanyName(), CommonHelper.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String msg) {
        // The channel id is the package name, a dot and the stored CompanyName; for package a.b
        // and company Acme it is "a.b.Acme".
        String channelID = getPackageName() + "." + PreferenceHelper.getPreferenceStringValue(getApplicationContext(), "CompanyName");
        boolean isDebug = PreferenceHelper.getPreferenceBooleanValue(getApplicationContext(), "preference_show_command_notification");
        // The notification is skipped, wake lock included, only when the debug preference is off
        // and both title and body are empty. With the preference on, a notification with empty
        // text is still posted.
        if (isDebug || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(msg)) {
            int iconId;
            // From Lollipop on, a dedicated drawable is the small icon; older versions use the
            // launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconId = R.drawable.fslogo2;
            } else {
                iconId = R.mipmap.ic_launcher;
            }
            startWakeLock();
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Intent intent = new Intent(this, LoginScreen.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once;
            // FLAG_IMMUTABLE stops receivers from changing the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelID)
                    .setSmallIcon(iconId)
                    .setLargeIcon(bm)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From Android O the channel is created or looked up by id on every call. Before O,
            // urgency is set through the builder priority instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelID, "NFC FieldService", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            } else {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }

            // The fixed id 0 makes each notification replace the previous one rather than
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    private void startWakeLock() {
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the message arrives.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "fieldservice:wakelock");
        // Without reference counting, repeated acquires do not stack, and the 8000 ms timeout
        // releases the lock on its own.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(8000);
    }
}
