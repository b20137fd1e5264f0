/*
 * Gives list activities that extend BaseLanguageChangingListActivity a foreground NFC dispatch
 * lifecycle. onCreate obtains the default adapter and a pending intent that reopens this same
 * activity class as single-top. onResume switches foreground dispatch on and onPause switches it
 * off, each before the super call, so tags seen while the activity is in front arrive through
 * onNewIntent. onNewIntent sorts intents into NFC ones, with any NDEF messages pulled out, and all
 * others. Unlike the other NFC bases, this class never calls the before/after hooks itself.
 */
package ralmetix.AndroidHelper.nfc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import ralmetix.AndroidHelper.BaseLanguageChangingListActivity;

@SuppressLint("NewApi")
public abstract class BaseNFCLanguageChangingListActivity extends BaseLanguageChangingListActivity {
    /**
     * Stays null on older platforms, on devices without NFC, or when setup throws; resume and
     * pause then skip dispatch.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                // FLAG_MUTABLE lets the system add the tag extras to the intent it sends;
                // SINGLE_TOP delivers it to onNewIntent of the running instance.
                nfcPendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, getClass()).addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_MUTABLE);
            }
            // If no NFC is available, then don't create the NFC pending intent
            catch (Exception e) {
            }
        }
        // No hooks are called around this, only the parent's onCreate after NFC setup.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (nfcAdapter != null) {
                // Null filters and tech lists make every discovered tag come to this activity
                // while it is in front.
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (nfcAdapter != null) {
                // Dispatch is switched off before the parent's onPause runs.
                nfcAdapter.disableForegroundDispatch(this);
            }
        }
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent without an action gives null here, which equalsIgnoreCase treats as no match,
        // so it goes to onOtherIntentDiscovered.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
            // This is a Foreground NFC Intent
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Stays null when the intent has no NDEF messages extra; arraycopy throws
            // ArrayStoreException if an element is not an NdefMessage.
            NdefMessage[] msgs = null;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                System.arraycopy(rawMsgs, 0, msgs, 0, rawMsgs.length);
            }
            onForegroundNFCIntentDiscovered(intent, msgs);
        } else {
            // This is another type of Intent
            onOtherIntentDiscovered(intent);
        }
    }

    @Override
    protected abstract void beforeCreate(Bundle savedInstanceState);
    @Override
    protected abstract void afterCreate(Bundle savedInstanceState);
    @Override
    protected abstract void beforeResume();
    @Override
    protected abstract void afterResume();
    @Override
    protected abstract void beforePause();
    @Override
    protected abstract void afterPause();
    protected abstract void onForegroundNFCIntentDiscovered(Intent intent, NdefMessage[] messages);
    protected abstract void onOtherIntentDiscovered(Intent intent);
}
