package ralmetix.AndroidHelper.nfc;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The phone's NFC in the tests: a phone with NFC, and a tag held to it while an activity has
 * foreground dispatch on, delivered as Android delivers it.
 */
public final class TagField {

    private TagField() {
    }

    /** Gives the phone NFC; call before the activity is created. */
    public static void nfcOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /**
     * Holds the tag to the phone: fills the PendingIntent the activity gave to
     * enableForegroundDispatch with the tag, its id and its NDEF messages, and delivers it to the
     * (single-top) activity through onNewIntent. On targetSdk 31+ Android refuses a PendingIntent
     * without FLAG_MUTABLE or FLAG_IMMUTABLE, and an immutable one would not take the tag.
     */
    public static void tap(ActivityController<? extends Activity> controller, Tag tag, NdefMessage... messages) throws Exception {
        Activity activity = controller.get();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertSame("foreground dispatch is on", activity, adapter.getEnabledActivity());
        PendingIntent dispatch = adapter.getIntent();
        assertTrue("mutable dispatch intent", (shadowOf(dispatch).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        Intent found = new Intent(messages.length > 0 ? NfcAdapter.ACTION_NDEF_DISCOVERED : NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        if (messages.length > 0) {
            found.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, messages);
        }
        dispatch.send(activity, 0, found);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
    }
}
