/*
 * Abstract NFC base activity that, besides foreground dispatch and the create, resume and pause
 * hooks, delivers the NDEF messages of the intent that launched it. onResume checks getIntent for
 * an NDEF discovery. If launchNdefHandled is still false, it sets the flag and passes the messages
 * to ndefLaunchDiscovered before afterResume runs. onSaveInstanceState and onCreate carry that
 * flag across recreation. Tags read while the activity is in front come through onNewIntent to
 * onForegroundNFCIntentDiscovered, and other new intents go to onOtherIntentDiscovered.
 */
package aldabex.hotechsupportlibrary.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * The abstract implementation of only launching activity with NFC. It will handle the opening while NFC launches.
 */
public abstract class BaseSupportNFCLaunchActivity extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;

    private static final String STATE_LAUNCH_NDEF_HANDLED = "launchNdefHandled";
    /**
     * Set on the first resume that sees an NDEF launch intent; once true, it blocks later
     * deliveries.
     */
    private boolean launchNdefHandled = false;

    protected Fragment currentFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) { //SDK version  10
            try {
                // A failure here leaves nfcAdapter null, so resume and pause skip foreground
                // dispatch.
                nfcAdapter = NfcAdapter.getDefaultAdapter(this);

                Intent i = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nfcPendingIntent = PendingIntent.getActivity(this, 0/*requestCode*/, i, PendingIntent.FLAG_MUTABLE);
            } catch (Exception e) {
                // No NFC
            }
        }

        // The bundle is null on a first start, so the flag keeps its false default.
        if (savedInstanceState != null) {
            launchNdefHandled = savedInstanceState.getBoolean(STATE_LAUNCH_NDEF_HANDLED, false);
        }

        beforeCreate(savedInstanceState);
        // beforeCreate runs after the flag is restored but before the superclass's onCreate.
        super.onCreate(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        beforeResume();
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 //SDK version  10
                && nfcAdapter != null){
            // Null filters and tech lists send every discovered tag here while the activity is
            // resumed.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }

        // check if starting from NFC tag
        if (!launchNdefHandled && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            // getIntent stays the launch intent unless a subclass calls setIntent; launchNdefHandled,
            // kept across recreation, lets its messages through only once. The action match here is
            // case-sensitive.
            launchNdefHandled = true;
            NdefMessage[] msgs = null;
            Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            }
            // A launch with no messages still sets the flag but makes no call. With two messages,
            // a 2-element array is passed once, and a rotation afterwards skips it.
            if (msgs != null && msgs.length > 0) {
                ndefLaunchDiscovered(getIntent(), msgs);
            }
        }

        afterResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate from the recreated instance's bundle.
        outState.putBoolean(STATE_LAUNCH_NDEF_HANDLED, launchNdefHandled);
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
    protected abstract void ndefLaunchDiscovered(Intent intent, NdefMessage[] messagesArray);

    @Override
	public void onNewIntent(Intent intent) {
        // New intents never reach ndefLaunchDiscovered or change launchNdefHandled, even an NDEF
        // one.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
            NdefMessage[] msgs = null;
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
