/*
 * Same NFC routing as BaseSupportNFCActivity, built on BaseSupportLanguageChangingActivity so that
 * the locale from getLanguage is applied during creation. onCreate prepares the adapter and a
 * single-top pending intent for this class, then runs beforeCreate, the locale-setting super call
 * and afterCreate. Unlike that class, onResume enables foreground dispatch before beforeResume and
 * super.onResume, and onPause disables it before beforePause and super.onPause. onNewIntent splits
 * tag, NDEF and tech discoveries from other intents.
 */
package aldabex.hotechsupportlibrary.nfc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * The abstract implementation of startup procedures and NFC listening.
 */
@SuppressLint("NewApi")
public abstract class BaseSupportNFCLanguageChangingActivity extends BaseSupportLanguageChangingActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) { //SDK version  10
            try {
                // An exception leaves nfcAdapter null, which turns off the dispatch calls in
                // onResume and onPause.
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);

                Intent i = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nfcPendingIntent = PendingIntent.getActivity(this, 0/*requestCode*/, i, PendingIntent.FLAG_MUTABLE);
            } catch (Exception e) {
            }
        }

        beforeCreate(savedInstanceState);
        // The superclass updates the application resources' locale before AppCompat's onCreate, so
        // beforeCreate still sees the previous configuration.
        super.onCreate(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 //SDK version  10
                && nfcAdapter != null) {
            // Null filters and tech lists route every discovered tag to this activity.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }

        beforeResume();
        super.onResume();
        afterResume();
    }

    @Override
    protected void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 //SDK version  10
                && nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

        beforePause();
        super.onPause();
        afterPause();
    }

    protected abstract void afterCreate(Bundle savedInstanceState);

    protected abstract void beforeCreate(Bundle savedInstanceState);

    protected abstract void afterResume();

    protected abstract void beforeResume();

    protected abstract void afterPause();

    protected abstract void beforePause();

    protected abstract void onForegroundNFCIntentDiscovered(Intent i, NdefMessage[] msgs);

    protected abstract void onOtherIntentDiscovered(Intent intent);

    @Override
    public void onNewIntent(Intent intent) {
        // Actions are compared ignoring case.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
            NdefMessage[] msgs = null;
            // This extra is absent for discoveries without NDEF data, which leaves msgs null for
            // the subclass.
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                System.arraycopy(rawMsgs, 0, msgs, 0, rawMsgs.length);
            }
            onForegroundNFCIntentDiscovered(intent, msgs);
        } else {
            onOtherIntentDiscovered(intent);
        }
    }
}
