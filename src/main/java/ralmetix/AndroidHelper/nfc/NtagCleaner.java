/*
 * An AsyncTask that erases an NTAG through MifareUltralight. onPreExecute shows a non-cancelable
 * progress dialog on the UI thread. doInBackground connects, authenticates, unlocks and clears the
 * tag. onPostExecute dismisses the dialog and reports the result to the listener. The tag comes
 * from the constructor, so the arguments passed to execute are ignored.
 */
package ralmetix.AndroidHelper.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;

import ralmetix.AndroidHelper.DisplayablesHelper;

import java.io.IOException;

public class NtagCleaner extends AsyncTask<Tag, Integer, Boolean> {

	public interface OnNtagTagCleanerFinishedListener {
		public void onNtagCleanResult(boolean result);
	}

	MifareUltralight ntag = null;
	byte[] password = new byte[4];
	byte[] pack = new byte[4];
	Activity activity;
	OnNtagTagCleanerFinishedListener listener;
	private ProgressDialog pdg;

	@SuppressLint("NewApi")
	public NtagCleaner(Tag tag, byte[] pass, byte[] pack, Activity act, String progressTitle, String progressMessage,
			OnNtagTagCleanerFinishedListener listener) {
		password = pass;
		// MifareUltralight.get returns null for a tag that lacks that technology.
		ntag = MifareUltralight.get(tag);
		activity = act;
		this.listener = listener;
		this.pack = pack;
	}

	@SuppressLint("NewApi")
	@Override
	protected Boolean doInBackground(Tag... params) {
		boolean clear = false;
		try {
			ntag.connect();
			NFCHelper.NTAGHelper.authenticateNtag(ntag, password);
			NFCHelper.NTAGHelper.unlockNtag(ntag, password, pack);
			clear = NFCHelper.NTAGHelper.clearNtag(ntag, true);
		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				ntag.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				ntag.connect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			clear = NFCHelper.NTAGHelper.clearNtag(ntag, true);
		}

		return clear;
	}

	@Override
	protected void onPreExecute() {
		pdg = DisplayablesHelper.createProgressDialog(activity, "Please Wait", "Erasing tag", true);
		pdg.setCancelable(false);
		pdg.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		pdg.dismiss();
		// The listener is called without a null check, so it must be non-null.
		if (result != null) {
			listener.onNtagCleanResult(result);
		}
		super.onPostExecute(result);
	}
}
