/*
 * Drives the NFC base activities under Robolectric with a simulated NTAG216 tag and checks when
 * they call the subclass. Each test subclass routes its NFC callbacks into the static
 * found/foundMessages pair, and every other hook is empty. Each test therefore sets found to null
 * before the step it checks. The first test taps a tag on each resumed activity and checks that
 * pause turns dispatch off. The second checks that relaunches and lifecycle steps deliver nothing.
 */
package ralmetix.AndroidHelper.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import aldabex.hotechsupportlibrary.nfc.BaseSupportNFCActivity;
import aldabex.hotechsupportlibrary.nfc.BaseSupportNFCLanguageChangingActivity;
import aldabex.hotechsupportlibrary.nfc.BaseSupportNFCLaunchActivity;

/**
 * The NFC base activities: foreground dispatch while resumed, a tag held to the phone handed to
 * the subclass with its NDEF messages; the launch variant also hands over the tag it was started by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NfcBaseActivitiesTest {
    /**
     * Holds the last intent and messages handed to any test activity. The fields are static
     * because Robolectric creates the activities, so the test has no other handle on the callback.
     */
    static Intent found;
    static NdefMessage[] foundMessages;

    static void found(Intent intent, NdefMessage[] messages) {
        found = intent;
        foundMessages = messages;
    }

    /**
     * Plain, PlainList, Language and LanguageList cover the four non-support bases, each with
     * empty hooks and a recording callback.
     */
    public static class Plain extends BaseNFCActivity {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
    }

    public static class PlainList extends BaseNFCListActivity {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
    }

    public static class Language extends BaseNFCLanguageChangingActivity {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
    }

    public static class LanguageList extends BaseNFCLanguageChangingListActivity {
        @Override protected void beforeCreate(Bundle b) { }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
    }

    public static class Support extends BaseSupportNFCActivity {
        @Override protected void beforeCreate(Bundle b) { setTheme(ralmetix.Merchandizer.R.style.AppTheme); }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
    }

    public static class SupportLanguage extends BaseSupportNFCLanguageChangingActivity {
        @Override public String getLanguage() { return "en"; }
        @Override protected void beforeCreate(Bundle b) { setTheme(ralmetix.Merchandizer.R.style.AppTheme); }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
    }

    public static class SupportLaunch extends BaseSupportNFCLaunchActivity {
        @Override protected void beforeCreate(Bundle b) { setTheme(ralmetix.Merchandizer.R.style.AppTheme); }
        @Override protected void afterCreate(Bundle b) { }
        @Override protected void beforeResume() { }
        @Override protected void afterResume() { }
        @Override protected void beforePause() { }
        @Override protected void afterPause() { }
        @Override protected void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
        @Override protected void onOtherIntentDiscovered(Intent i) { }
        /**
         * The launch variant reports its starting tag through the same recorder, so both paths can
         * be checked through found.
         */
        @Override protected void ndefLaunchDiscovered(Intent i, NdefMessage[] m) { found(i, m); }
    }

    @Test
    public void foregroundDispatchHandsTheTagToTheSubclass() throws Exception {
        TagField.nfcOn();
        NdefMessage message = new NdefMessage(NdefRecord.createUri("https://example.com/shop"));
        // All seven bases go through the same steps.
        Class<?>[] types = {Plain.class, PlainList.class, Language.class, LanguageList.class, Support.class,
                SupportLanguage.class, SupportLaunch.class};
        for (Class<?> type : types) {
            found = null;
            // Each type gets a fresh simulated NTAG216 with a 7-byte serial, so no tag state
            // carries over between activities.
            Tag tag = ShadowNtag.place(new byte[]{4, 1, 2, 3, 4, 5, 6});
            // setup runs create, start, postCreate, resume and visible, so foreground dispatch is
            // live; opening the screen alone must not report a tag.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup();
            assertNull(type.getSimpleName(), found);

            TagField.tap(controller, tag, message);
            // assertSame requires the very Tag object that was tapped to arrive in EXTRA_TAG, with
            // the message list unchanged.
            assertSame(type.getSimpleName(), tag, found.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            assertArrayEquals(type.getSimpleName(), new NdefMessage[]{message}, foundMessages);

            // After pause, the NfcAdapter shadow must name this activity as the one whose
            // foreground dispatch was disabled.
            controller.pause();
            assertSame(type.getSimpleName(), controller.get(), shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getDisabledActivity());
            // Stopping and destroying before the next type leaves only one activity alive at a
            // time.
            controller.stop().destroy();
        }

        // This start intent carries NDEF_DISCOVERED and its messages but no tag; SupportLaunch
        // must report it from setup through ndefLaunchDiscovered.
        Intent launch = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        Robolectric.buildActivity(SupportLaunch.class, launch).setup();
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, found.getAction());
        assertArrayEquals(new NdefMessage[]{message}, foundMessages);
    }

    /** An intent without an action (a relaunch of the open screen) is no tag; the launch tag is handed over once. */
    @Test
    public void anIntentWithoutActionIsNoTagAndTheLaunchTagIsHandedOverOnce() throws Exception {
        TagField.nfcOn();
        // Only the four non-support bases are checked for the relaunch case.
        for (Class<?> type : new Class<?>[]{Plain.class, PlainList.class, Language.class, LanguageList.class}) {
            found = null;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup();
            // The new intent names the activity's own class and carries no action, so the base
            // must not take it as a tag.
            controller.newIntent(new Intent(controller.get(), type));
            assertNull(type.getSimpleName(), found);
        }

        Intent launch = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createUri("https://example.com/shop"))});
        ActivityController<SupportLaunch> controller = Robolectric.buildActivity(SupportLaunch.class, launch).setup();
        // found is cleared after setup has consumed the launch tag, so anything found later would
        // be a second delivery.
        found = null;
        // Neither a pause-resume cycle nor recreate may hand the launch tag over again, even
        // though recreate rebuilds the activity from the same starting intent.
        controller.pause().resume();
        assertNull(found);
        controller.recreate();
        assertNull(found);
    }
}
