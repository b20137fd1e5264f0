/*
 * Logs in through LoginScreen against the server CommandAppTest prepares, with a set-setting
 * command (CommandType 30) for gpsAccuracy served in advance. It then fetches the device commands
 * and sends the queue, and checks that the setting changed and that the response reports the old
 * and new values. login stops the queue once the processors exist, so the response goes out only
 * when the test sends it.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.CommandAppTest;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.R;

/** Commands after a login through LoginScreen, which registers the processors, itself among them. */
public class LoginScreenCommandsTest extends CommandAppTest {

    /**
     * The command's ID; response(ID) finds the answer sent for this same command.
     */
    private static final String ID = "90000000-0000-0000-0000-0000000000b1";

    private void login() throws Exception {
        // A start after the first one (database made, region chosen, phone permission given);
        // the device's id is the reader serial LoginScreen sends.
        CommonHelper.getDBManager(app).createDataBase();
        PreferenceHelper.editPreference(app, "PREFERENCE_REGION_SELECTED", true);
        PreferenceHelper.editPreference(app, "CompanyName", COMPANY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "READER-1");
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.TxtUsername)).setText("demo");
        ((EditText) screen.findViewById(R.id.TxtPassword)).setText("demo");
        screen.findViewById(R.id.ButtonLogin).performClick();
        // The processors are registered asynchronously after the click, so this waits until the
        // list exists.
        await(() -> CommandReceiver.getInstance().getCommandProcessors() != null);
        // Stops queued items from being sent in the background, so the response leaves only at
        // sendQueue.
        CommonHelper.queueManager.stopQueue();
    }

    /** gpsAccuracy is a text setting in LoginScreen's type map. */
    @Test
    public void typedSettingIsSetAndAnswered() throws Exception {
        // Served before login, so the fetch after login finds it.
        serveCommands("[{\"ID\":\"" + ID + "\",\"CommandType\":30,\"SettingName\":\"gpsAccuracy\",\"Value\":\"20\",\"ValueType\":10}]");
        login();
        // Fetching for this company and employee hands the command to the processors LoginScreen
        // registered.
        CommonHelper.getCacheManager().getDeviceCommands(COMPANY, EMPLOYEE);
        sendQueue();
        assertEquals("20", PreferenceHelper.getPreferenceStringValue(app, "gpsAccuracy"));
        // The old value 50 becomes the response's previous value, and the new value 20 its current
        // one.
        assertEquals("50", text(response(ID), "ResponsePreviousValue"));
        assertEquals("20", text(response(ID), "ResponseCurrentValue"));
    }
}
