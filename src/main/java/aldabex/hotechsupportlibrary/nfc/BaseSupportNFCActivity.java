/*
 * Abstract activity that wraps create, resume and pause with subclass hooks and routes NFC intents
 * that arrive while it is in front. onCreate gets the default NFC adapter and a pending intent
 * that targets this same class as single-top, so a tag read during foreground dispatch reaches
 * onNewIntent on the running instance. onResume enables that dispatch after its super call, and
 * onPause disables it after its super call. onNewIntent sends tag, NDEF and tech discoveries to
 * onForegroundNFCIntentDiscovered and everything else to onOtherIntentDiscovered.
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
import android.support.v7.app.AppCompatActivity;

/**
 * Use BaseSupportNFCLanguageChangingActivity instead if you also want to change the language.
 */
@SuppressLint("NewApi")
public abstract class BaseSupportNFCActivity extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) { //SDK version  10
            // Any exception leaves nfcAdapter, and possibly the pending intent, null; the null
            // checks in onResume and onPause then skip dispatch.
            try {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);

                Intent i = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nfcPendingIntent = PendingIntent.getActivity(this, 0/*requestCode*/, i, PendingIntent.FLAG_MUTABLE);
            } catch (Exception e) {
                // No NFC
            }
        }

        // beforeCreate runs before super.onCreate, so nothing set up by the superclass's onCreate
        // is in place yet.
        beforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        beforeResume();
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 //SDK version  10
                && nfcAdapter != null){
            // Null filters and tech lists make every discovered tag come to this activity.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }

        afterResume();
    }

    @Override
    protected void onPause() {
        beforePause();
        super.onPause();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 //SDK version  10
                && nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}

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
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
            NdefMessage[] msgs = null;
            // Tag or tech discoveries may carry no NDEF extra; in that case msgs stays null.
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
