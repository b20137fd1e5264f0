/*
 * Checks what the Firebase messaging service does with the two kinds of push message. A
 * notification message becomes one notification whose channel is named after the package and the
 * saved company, titled with the app name, with an immutable intent that opens LoginScreen. A data
 * message of type Device.Commands.Refresh makes the registered command processors fetch the
 * reader's commands from the stub server and apply them. It shows a notification only when the
 * command-notification preference is on.
 */
package ralmetix.Merchandizer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.ui.LoginScreen;
import stubserver.StubServer;

/**
 * Push messages handed to MyFirebaseMessagingService as Firebase hands them over: a notification
 * message, and a data message telling the reader to fetch its commands.
 */
public class MyFirebaseMessagingServiceTest extends AppTest {
    /**
     * The data payload of a refresh message, a single Type entry, shared by two tests.
     */
    private static final Map<String, String> REFRESH = Collections.singletonMap("Type", "Device.Commands.Refresh");

    /** Delivers the message to the running service; returns the notifications shown since. */
    private List<Notification> push(Map<String, String> data, RemoteMessage.Notification notification) {
        // A new service is built for each message, and create() runs onCreate before the message
        // is handed over.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, notification));
        // Returns every notification the shadow manager holds, not only this message's, so a count
        // includes anything posted earlier in the same test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notificationMessageIsShownOnTheCompanyChannelAndOpensLogin() {
        // The expected channel id below is the package name, a dot, and this company.
        PreferenceHelper.editPreference(app, "CompanyName", COMPANY);
        List<Notification> shown = push(Collections.<String, String>emptyMap(), new RemoteMessage.Notification("Route changed"));

        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(app.getPackageName() + "." + COMPANY, notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Route changed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow gives access to the intent saved inside the PendingIntent and to its
        // mutability flag.
        ShadowPendingIntent open = shadowOf(notification.contentIntent);
        // Android 12+ (targetSdk 34) refuses a PendingIntent that is neither mutable nor immutable.
        assertTrue(open.isImmutable());
        assertEquals(LoginScreen.class.getName(), open.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void refreshMessageFetchesTheReadersCommandsAndHandlesThem() throws Exception {
        // The inherited server is replaced by one that serves push-commands.json on any free port
        // (0), and webserverAddress then points the app at that port.
        server.stop();
        server = StubServer.start(0, new File("src/test/resources/push-commands.json"));
        PreferenceHelper.editPreference(app, "webserverAddress", "http://127.0.0.1:" + server.getPort() + "/v6/clients");
        // Without registered processors, the fetched commands would have nothing to handle them.
        CommonHelper.initCommandProcessorsIfNeeded(app);

        List<Notification> shown = push(REFRESH, null);
        // On failure, the message lists every recorded call. The path carries the company demo and
        // the device's reader serial READER-1.
        assertTrue(server.calls().toString(), server.calls().contains("GET /v6/clients/demo/readers/READER-1/commands"));
        // The command sets gpsAccuracy (50 before) to 20.
        assertEquals("20", PreferenceHelper.getPreferenceStringValue(app, "gpsAccuracy"));
        // The command-notification preference is left unset here, so applying the command shows
        // nothing.
        assertTrue(shown.isEmpty());
    }

    @Test
    public void commandMessageIsShownWhenCommandNotificationsAreOn() {
        PreferenceHelper.editPreference(app, "preference_show_command_notification", true);
        // This is the same refresh against the default server, with the preference set: exactly
        // one notification is expected.
        assertEquals(1, push(REFRESH, null).size());
    }
}
