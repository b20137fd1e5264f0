/*
 * Routes NFC tag scans to a list screen while it is in the foreground. onCreate gets the default
 * adapter and builds a PendingIntent that targets this activity's own class with
 * FLAG_ACTIVITY_SINGLE_TOP, so a scan comes back through onNewIntent rather than starting a new
 * instance. onResume turns on foreground dispatch and onPause turns it off. onNewIntent sends tag
 * intents to one abstract callback and all other intents to another. Each lifecycle override wraps
 * the super call between a before hook and an after hook.
 */
package ralmetix.AndroidHelper.nfc;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

@SuppressLint("NewApi")
public abstract class BaseNFCListActivity extends ListActivity {

	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If getting the adapter or building the PendingIntent throws, the error is swallowed and
		// the field stays null. onResume and onPause then skip dispatch.
		if (Build.VERSION.SDK_INT >= 10) {
			try {
				nfcAdapter = NfcAdapter.getDefaultAdapter(this);

				// Create a PendingIntent object so the Android system can
				// populate it with the details of the tag when it is scanned.
				nfcPendingIntent = PendingIntent.getActivity(this, 0,
						new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

			} catch (Exception ex) {
			}
		}
		beforeCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		afterCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (Build.VERSION.SDK_INT >= 10) {
			// A null adapter means the device has no NFC or setup failed. Null intent filters and
			// tech lists make the dispatch catch every tag.
			if (nfcAdapter != null)
				nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
		}
		beforeResume();
		super.onResume();
		afterResume();
	}

	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT >= 10) {
			// Dispatch has to be turned off before the activity leaves the foreground, which is
			// why it pairs with the enable call in onResume.
			if (nfcAdapter != null)
				nfcAdapter.disableForegroundDispatch(this);
		}
		beforePause();
		super.onPause();
		afterPause();
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())
				|| NfcAdapter.ACTION_NDEF_DISCOVERED.equalsIgnoreCase(intent.getAction())
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
			Parcelable[] parcelables = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] messages = null;
			// When the intent carries no NDEF messages extra, messages stays null, so
			// onForegroundNFCIntentDiscovered must accept a null array.
			if (parcelables != null) {
				messages = new NdefMessage[parcelables.length];
				// The copy into a typed array checks each element at runtime and throws
				// ArrayStoreException for any element that is not an NdefMessage.
				System.arraycopy(parcelables, 0, messages, 0, parcelables.length);
			}
			onForegroundNFCIntentDiscovered(intent, messages);
			return;
		}
		onOtherIntentDiscovered(intent);
	}

	/** available Methods */
	protected abstract void beforeCreate(Bundle savedInstanceState);

	protected abstract void afterCreate(Bundle savedInstanceState);

	protected abstract void beforeResume();

	protected abstract void afterResume();

	protected abstract void beforePause();

	protected abstract void afterPause();

	protected abstract void onForegroundNFCIntentDiscovered(Intent intent, NdefMessage[] messages);

	protected abstract void onOtherIntentDiscovered(Intent intent);
}
