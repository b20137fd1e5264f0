/*
 * Drives LoginScreen under Robolectric against the stub server AppTest provides. It covers the
 * launcher and its permission requests, the first-run region choice, the password-guarded
 * settings, and online, offline and refused logins. It also covers a licence check switched on by
 * a set-setting command, fingerprint login, NFC user cards, the menu, remembered credentials and
 * the check-notifications alert. Most tests call launch, which prepares a device that has run
 * before with reader serial READER-1, then typeAndLogin, then await. await pumps the main looper
 * while the app's background work talks to the server. snackbar, enterSettings and startedHome
 * read back what the screen showed or started.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import ralmetix.AndroidHelper.nfc.ShadowNtag;
import ralmetix.AndroidHelper.nfc.TagField;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.lang.CryptographyHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.CommandReceiver;
import ralmetix.Merchandizer.CommandSetSetting;
import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Merchandizer.Preferences;
import ralmetix.Merchandizer.ProjectApplication;
import ralmetix.Merchandizer.R;
import ralmetix.Merchandizer.fingerprint.FingerPrintBaseActivity;
import ralmetix.Merchandizer.fingerprint.FingerprintHandler;
import ralmetix.Merchandizer.webservice.GsonUtils;
import stubserver.StubServer;

public class LoginScreenTest extends AppTest {
    /**
     * These are granted up front, so a launched screen has none left to ask for; READ_PHONE_STATE
     * is the first one it asks for.
     */
    private static final String[] ALL_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by launch (or directly by a test), and used to drive the screen's lifecycle.
     */
    private ActivityController<LoginScreen> controller;
    private LoginScreen login;

    /** The manifest's launcher, started as a user who has chosen a region before. */
    private void launch(boolean grantPermissions) throws Exception {
        // The database is created and the region is marked chosen, so the screen skips the
        // first-run region step.
        CommonHelper.getDBManager(app).createDataBase();
        PreferenceHelper.editPreference(app, "PREFERENCE_REGION_SELECTED", true);
        // The device id is the reader serial that appears in server paths such as
        // /demo/readers/READER-1/login.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "READER-1");
        if (grantPermissions)
            shadowOf((Application) app).grantPermissions(ALL_PERMISSIONS);
        // The screen is started from the package's launch intent, so the manifest's launcher entry
        // is exercised too.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(LoginScreen.class, launcher).setup();
        login = controller.get();
    }

    private void typeAndLogin(String company, String user, String password) {
        ((EditText) login.findViewById(R.id.TxtCompanyName)).setText(company);
        ((EditText) login.findViewById(R.id.TxtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.TxtPassword)).setText(password);
        // Only the click starts the login. An empty field is refused at once, while a server check
        // finishes later on background work.
        login.findViewById(R.id.ButtonLogin).performClick();
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks and threads run meanwhile). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs what background work posted to the main thread, and the sleep gives those
            // threads time to advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers anything posted just before the condition turned true or time ran
        // out. The assertion then fails with a message if it still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    private static String snackbar(Activity activity) {
        // Idles first so that a snackbar posted by the last click is on screen before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Returns null when no snackbar view exists in the window.
        return text == null ? null : text.getText().toString();
    }

    /** The settings menu's password prompt; returns the screen it opened, if any. */
    private Intent enterSettings(String password) {
        shadowOf(login).clickMenuItem(R.id.menuConfiguration);
        // The menu item opens the password dialog, which is the latest dialog shown.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.txtDialogPassword)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This consumes the started intent, and it is null when the password was refused and
        // nothing opened.
        return shadowOf(login).getNextStartedActivity();
    }

    private boolean startedHome() {
        // Peeks rather than takes, so await can poll it many times and the intent stays available.
        Intent next = shadowOf(login).peekNextStartedActivity();
        return next != null && ScreenRouteFilter.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void launcherOpensLoginScreenThroughTheApplicationWhichAsksForPermissions() throws Exception {
        assertTrue(app instanceof ProjectApplication);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginScreen.class.getName(), launcher.getComponent().getClassName());
        launch(false);
        // Without permissions, the screen's first request is for READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once that is granted, a pause and resume makes the screen ask for the next one, fine
        // location.
        controller.pause().resume();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        // Any other screen: the application asks on its own (request 300).
        Intent settings = new Intent(app, Preferences.class).putExtra("preferencexml", R.xml.preferences);
        Activity other = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        await(() -> shadowOf(other).getLastRequestedPermission() != null);
        // A screen other than LoginScreen gets its request from the application, with request code
        // 300.
        assertEquals(300, shadowOf(other).getLastRequestedPermission().requestCode);
    }

    @Test
    public void firstRunChoosesARegionThenTheAdvancedSettingsPointTheAppAtTheServer() throws Exception {
        // Read before anything changes it, so it can be written back through the settings screen.
        String address = PreferenceHelper.getPreferenceStringValue(app, "webserverAddress");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // launch is not used here: with no region marked chosen, the screen starts
        // SelectRegionActivity.
        controller = Robolectric.buildActivity(LoginScreen.class, launcher).setup();
        login = controller.get();
        Intent region = shadowOf(login).getNextStartedActivity();
        SelectRegionActivity select = Robolectric.buildActivity(SelectRegionActivity.class, region).setup().get();
        select.findViewById(R.id.europe_flag).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(PreferenceHelper.getPreferenceBooleanValue(app, "PREFERENCE_REGION_SELECTED"));
        // The region screen's result is fed back to the login screen by hand, since Robolectric
        // does not route it between the two.
        shadowOf(login).receiveResult(region, Activity.RESULT_OK, null);
        login = controller.get();

        // The preference holds the SHA-1 hash of the password, which enterSettings' plain text
        // must match.
        PreferenceHelper.editPreference(app, "advancedPassword", CryptographyHelper.getSha1Password("super"));
        Intent settings = enterSettings("super");
        assertTrue(settings.getBooleanExtra("EXTRA_IS_SUPER_ADMIN", false));

        Preferences prefs = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        assertTrue(prefs.findPreference("advancedPreferences").isEnabled());
        ((android.preference.EditTextPreference) prefs.findPreference("webserverAddress")).setText(address);
        assertEquals(address, PreferenceHelper.getPreferenceStringValue(app, "webserverAddress"));
    }

    private boolean called(String pathEnd) {
        // Matches on the end of each recorded call, so the HTTP method and the leading path do not
        // matter.
        return server.calls().stream().anyMatch(c -> c.endsWith(pathEnd));
    }

    @Test
    public void onlineLoginStoresTheUserStartsTheQueueAndOpensTheHomeScreen() throws Exception {
        launch(true);
        typeAndLogin(COMPANY, "demo", "demo");
        await(this::startedHome);
        assertTrue(called("/demo/readers/READER-1/login"));
        assertEquals(COMPANY, PreferenceHelper.getPreferenceStringValue(app, "SuccessfulCompany"));
        assertEquals(EMPLOYEE.toString(), PreferenceHelper.getPreferenceStringValue(app, "MerchUUID"));
        // After an online login, LoginScreen has registered itself as a command processor.
        assertTrue(CommandReceiver.getInstance().getCommandProcessors().contains(login));
        // These calls follow the login later, so they are awaited separately.
        await(() -> called("/demo/locationCustomStatuses") && called("/savepushnotificationinfo"));
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndEmptyFieldsAreNotSent() throws Exception {
        launch(true);
        // An empty password is refused on the device, so no login request is sent.
        typeAndLogin(COMPANY, "demo", "");
        assertEquals(login.getString(R.string.EMPTY_USER_CREDENTIALS), snackbar(login));
        assertFalse(called("/login"));

        typeAndLogin(COMPANY, "demo", "wrong");
        // This time the server refuses the credentials, and the snackbar shows the refusal.
        await(() -> login.getString(R.string.OPERR_INVALID_USER_CREDENTIALS).equals(snackbar(login)));
        assertFalse(startedHome());
    }

    @Test
    public void offlineLoginWithTheLastCredentialsIsQueuedAndSentWhenTheServerIsBack() throws Exception {
        // These saved values from an earlier successful login allow a login while the server is
        // down.
        PreferenceHelper.editPreference(app, "SuccessfulCompany", COMPANY);
        PreferenceHelper.editPreference(app, "Username", "demo");
        PreferenceHelper.editPreference(app, "Password", "demo");
        PreferenceHelper.editPreference(app, "MerchUUID", EMPLOYEE.toString());
        // The port is kept so the restarted server answers at the address the app already uses.
        int port = server.getPort();
        server.stop();
        launch(true);
        typeAndLogin(COMPANY, "demo", "demo");
        await(this::startedHome);
        assertTrue(CommonHelper.isOffline());
        // The login made offline waits as the first queue item.
        QueueItem item = CommonHelper.getDBManager().getQueueItemsLimited(0).get(0);

        server = StubServer.start(port, new File("stubs/server/sample-data.json"));
        // The item is processed directly instead of waiting for the queue's own timing; once sent,
        // it leaves the queue.
        CommonHelper.queueManager.processItem(item, true);
        assertTrue(called("/demo/readers/READER-1/login"));
        assertTrue(CommonHelper.getDBManager().getQueueItemsLimited(0).isEmpty());
    }

    @Test
    public void licenceServiceAnswerMakesTheAppAskTheLicenceWhichIsRefused() throws Exception {
        // The sample's user "licence" logs in to the answer "licence service" (code 90); the stand-in
        // also serves the clients service, whose licence check refuses.
        PreferenceHelper.editPreference(app, "clientsWebServiceUrl", PreferenceHelper.getPreferenceStringValue(app, "webserverAddress"));
        launch(true);
        // The check is switched on remotely, as the server sets a setting.
        CommonHelper.initCommandProcessorsIfNeeded(app);
        // The command is handed straight to the receiver, as if it had been fetched, with no
        // server round trip.
        CommandReceiver.getInstance().onCommandsReceived(new Command[]{GsonUtils.createGson().fromJson(
                "{\"CommandType\":30,\"SettingName\":\"preference_check_client_licence\",\"Value\":\"true\"}",
                CommandSetSetting.class)});
        typeAndLogin(COMPANY, "licence", "demo");
        await(() -> login.getString(R.string.LICENSE_COMPANY_NAME_IS_ARCHIVED).equals(snackbar(login)));
        assertTrue(server.calls().contains("POST /v6/clients/demo/checklicense"));
        assertFalse(startedHome());
    }

    @Test
    public void fingerprintLogsInWithTheSavedCredentials() throws Exception {
        PreferenceHelper.editPreference(app, "SuccessfulCompany", COMPANY);
        PreferenceHelper.editPreference(app, "CompanyName", COMPANY);
        PreferenceHelper.editPreference(app, "Username", "demo");
        PreferenceHelper.editPreference(app, "Password", "demo");
        // Fingerprint hardware is reported present, with one fingerprint enrolled and permission
        // granted.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf((Application) app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        launch(true);
        // Robolectric has no AndroidKeyStore, so FingerPrintManager.generateKey fails and the base
        // activity starts no listening; the handler is started here as it would, without the cipher.
        FingerprintHandler handler = new FingerprintHandler(login, login);
        // Sets the private handler field through reflection, so the screen treats this handler as
        // its own.
        Field field = FingerPrintBaseActivity.class.getDeclaredField("fingerprintHandler");
        field.setAccessible(true);
        field.set(login, handler);
        // A null crypto object, since no key could be made.
        handler.startAuth(FingerprintManagerCompat.from(login), null);
        // The success callback makes the screen log in with the saved company, user and password.
        finger.authenticationSucceeds();
        await(this::startedHome);
    }

    @Test
    public void userCardFillsCompanyAndUser() throws Exception {
        // NFC is turned on before launch so the screen can receive the tag.
        TagField.nfcOn();
        launch(true);
        // An external-type record with domain gr.ralmetix and type usr carries JSON with cn and
        // name fields.
        NdefMessage card = new NdefMessage(NdefRecord.createExternal("gr.ralmetix", "usr",
                "{\"cn\":\"demo\",\"name\":\"demo\"}".getBytes(StandardCharsets.UTF_8)));
        // A tag with a seven-byte id, carrying the card message, is tapped on the running screen.
        TagField.tap(controller, ShadowNtag.place(new byte[]{1, 2, 3, 4, 5, 6, 7}), card);
        assertEquals(COMPANY, ((EditText) login.findViewById(R.id.TxtCompanyName)).getText().toString());
        assertEquals("demo", ((EditText) login.findViewById(R.id.TxtUsername)).getText().toString());
    }

    @Test
    public void loginMenuClearsTheCompanyShowsAboutAndExits() throws Exception {
        PreferenceHelper.editPreference(app, "CompanyName", COMPANY);
        PreferenceHelper.editPreference(app, "SuccessfulCompany", COMPANY);
        launch(true);
        View company = login.findViewById(R.id.TxtCompanyName);
        // With a company saved, the company field starts hidden.
        assertEquals(View.GONE, company.getVisibility());
        shadowOf(login).clickMenuItem(R.id.menuClearCompanyName);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before its effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, company.getVisibility());
        // Clearing leaves SuccessfulCompany as an empty string and shows the field again.
        assertEquals("", PreferenceHelper.getPreferenceStringValue(app, "SuccessfulCompany"));

        shadowOf(login).clickMenuItem(R.id.menuAbout);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.version);
        assertTrue(version.isShown());
        // The version the screens' titles and the login carry (the manifest's) is the one About names.
        assertEquals(CommonHelper.versionName, version.getText().toString());
        shadowOf(login).clickMenuItem(R.id.menuExit);
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberedUserIsFilledInAgainAndTodaysTrafficIsShown() throws Exception {
        launch(true);
        ((CompoundButton) login.findViewById(R.id.rememberME)).setChecked(true);
        typeAndLogin(COMPANY, "demo", "demo");
        await(this::startedHome);
        // A full stop and restart makes the screen refill its fields from the remembered user.
        controller.pause().stop().restart().resume();
        assertEquals("demo", ((EditText) login.findViewById(R.id.TxtUsername)).getText().toString());
        assertEquals("demo", ((EditText) login.findViewById(R.id.TxtPassword)).getText().toString());

        // The toast holds two counts separated by " | "; both must be above zero after the login's
        // traffic.
        login.getTrafficData(null);
        String[] inOut = ShadowToast.getTextOfLatestToast().split(" \\| ");
        assertTrue(Long.parseLong(inOut[0]) > 0 && Long.parseLong(inOut[1]) > 0);
    }

    @Test
    public void checkNotificationsCommandRaisesTheNewNotificationsAlert() throws Exception {
        launch(true);
        typeAndLogin(COMPANY, "demo", "demo");
        await(this::startedHome);
        // The sample data holds a check-notifications command (type 0) for READER-1.
        CommonHelper.getCacheManager().getDeviceCommands(COMPANY, EMPLOYEE);
        Notification alert = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(LoginScreen.CHECK_NOTIFICATIONS_NOTIFICATION_ID);
        assertEquals(login.getString(R.string.NOTIFICATIONS_TITLE), shadowOf(alert).getContentTitle());
        assertEquals(ScreenNotifications.class.getName(), shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12+ refuses a PendingIntent without a mutability flag; this one is only opened.
        assertTrue(shadowOf(alert.contentIntent).isImmutable());
    }

    @Test
    public void adminPasswordOpensTheSettingsWithoutTheAdvancedPartAndAWrongOneIsRefused() throws Exception {
        PreferenceHelper.editPreference(app, "admin", CryptographyHelper.getSha1Password("1234"));
        launch(true);
        // A wrong password opens nothing, so the returned intent is null.
        assertNull(enterSettings("12345"));
        assertEquals(login.getString(R.string.PASSWORD_WRONG), snackbar(login));
        // The default passed is true, so a missing extra would also fail the check.
        assertFalse(enterSettings("1234").getBooleanExtra("EXTRA_IS_SUPER_ADMIN", true));
    }
}
