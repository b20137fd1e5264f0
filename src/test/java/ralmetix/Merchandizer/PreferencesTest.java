/*
 * Drives the Preferences activity, opened as super admin with R.xml.preferences, by clicking
 * preferences by key and answering the confirmation and password dialogs that follow. It then
 * checks the stored preference values, the latest toast and the queue and cache tables.
 * ManagedDialogs makes showDialog(id, args) build dialogs through onCreateDialog(id, args). The
 * helpers share the settings field set by open(). click and answer idle the main looper so
 * listeners and dialog callbacks run before the next step. await polls for clean-ups that finish
 * only after the click returns.
 */
package ralmetix.Merchandizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.lang.CryptographyHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.AndroidHelper.queue.QueueItem;

/** The admin settings screen as LoginScreen opens it for the advanced password. */
@Config(shadows = PreferencesTest.ManagedDialogs.class)
public class PreferencesTest extends AppTest {
    /**
     * Robolectric's Activity.showDialog(id, args) creates the dialog through onCreateDialog(id) only;
     * Preferences builds its dialogs in onCreateDialog(id, args), as Android calls it. (Shadowing
     * Preferences itself, not Activity: a reused sandbox keeps the shadow it chose for a subclass.)
     */
    @Implements(Preferences.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * Keeps one dialog per id in ShadowActivity's dialogForId map: the first call for an id
         * builds it by reflection, and later calls show the same instance again.
         */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // dialogForId is a private field of ShadowActivity, reached by reflection; the map is
            // mutated in place.
            Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
            if (!dialogs.containsKey(id))
                dialogs.put(id, ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args)));
            // Returns true, as Activity.showDialog does after showing a dialog.
            dialogs.get(id).show();
            return true;
        }
    }

    /**
     * Set by open(); click and toast read it, so open() must run first in each test.
     */
    private Preferences settings;

    private void open() {
        // Permissions are granted before the activity is built, so its create, start and resume
        // run with them already held.
        shadowOf((Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, Preferences.class).putExtra("preferencexml", R.xml.preferences)
                .putExtra(Preferences.EXTRA_IS_SUPER_ADMIN, true);
        // setup() drives the activity through create, start, postCreate, resume and visible.
        settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    private void click(String key) {
        // The click listener is called directly instead of going through the list view; a key
        // missing from the XML gives a null preference and a NullPointerException here.
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's password field (if it has one) and presses OK. */
    private static void answer(String password) {
        // The latest shown dialog is cast to AlertDialog. A null password touches no field, which
        // suits plain yes/no confirmations.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (password != null)
            ((EditText) dialog.findViewById(R.id.txtDialogPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s from now. The final assert re-checks the condition, so a success
        // that lands on the last round still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    private boolean toast(int text) {
        // False when no toast has been shown, since a string never equals null.
        return settings.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordsAreChangedTwiceTypedAndStoredHashed() throws Exception {
        open();
        click("adminPassButton");
        // The same password typed twice is accepted and stored as its SHA-1 hash from
        // getSha1Password, not as plain text.
        answer("1234");
        answer("1234");
        assertEquals(CryptographyHelper.getSha1Password("1234"), PreferenceHelper.getPreferenceStringValue(app, "admin"));
        click("advancePasswordButton");
        // super and Super differ only in case; the mismatch shows PASSWORD_WRONG and leaves
        // advancedPassword as the empty string.
        answer("super");
        answer("Super");
        assertTrue(toast(R.string.PASSWORD_WRONG));
        assertEquals("", PreferenceHelper.getPreferenceStringValue(app, "advancedPassword"));
    }

    @Test
    public void clearingAllDataWithPendingItemsAsksForTheAdvancedPassword() throws Exception {
        // Stored already hashed, as the screen stores it, so typing super below matches it.
        PreferenceHelper.editPreference(app, "advancedPassword", CryptographyHelper.getSha1Password("super"));
        // A pending queue item (type 1, priority 50) makes clearing all data ask for the advanced
        // password.
        CommonHelper.getDBManager().insertQueueItem(new QueueItem(COMPANY, "{}", 50, new Date(), null, 1, false));
        open();
        click("clearAppData");
        // The first dialog is a confirmation without a password field; the second asks for the
        // advanced password.
        answer(null);
        answer("super");
        // The clean-up finishes only after the click has returned, so its toast is awaited rather
        // than checked at once.
        await(() -> toast(R.string.DB_CLEANING_COMPLETE));
        assertTrue(CommonHelper.getDBManager().getQueueItems().isEmpty());
    }

    @Test
    public void queueAndCacheAreCleared() throws Exception {
        CommonHelper.getDBManager().insertQueueItem(new QueueItem(COMPANY, "{}", 50, new Date(), null, 1, false));
        CommonHelper.getDBManager().getCacheItemDao().create(new CacheItem());
        open();
        click("clearQueueAll");
        answer(null);
        // clearQueueAll needs a single confirmation; both the toast and the empty queue are
        // awaited.
        await(() -> toast(R.string.DB_CLEANING_COMPLETE) && CommonHelper.getDBManager().getQueueItems().isEmpty());
        // Resets toasts so the next await cannot match the DB_CLEANING_COMPLETE toast left by the
        // queue clean-up.
        ShadowToast.reset();
        // clearCache opens no dialog, so no answer follows before awaiting its toast.
        click("clearCache");
        await(() -> toast(R.string.DB_CLEANING_COMPLETE));
        assertEquals(0, CommonHelper.getDBManager().getCacheItemDao().countOf());
    }
}
