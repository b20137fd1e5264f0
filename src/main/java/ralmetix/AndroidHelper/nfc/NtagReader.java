/*
 * An AsyncTask that reads NTAG pages through MifareUltralight, starting at pageStart, and can also
 * parse the data as an NDEF message. A modal progress dialog stays up during the read. The raw
 * bytes and any parsed message go to the listener on the UI thread. After that, the task drops its
 * references to the activity, the credentials and the tag.
 */
package ralmetix.AndroidHelper.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;

import java.io.IOException;

public class NtagReader extends AsyncTask<Tag, Integer, byte[]> {

	public interface OnNtagTagReadFinishedListener {

		/**
		 * This callback will be invoked when the read finishes; data is null
		 * if nothing was read.
		 */
		public void onTagReadSuccessfuly(byte[] data, NdefMessage ndefMessage);

		public void onTagWriteFailed(NFCWriter.WriteResult.FailureReason failureReason, Tag tag);
	}

	/**
	 * This is read from the "useNtagAuthentication" preference once, in the constructor, not when
	 * the task runs.
	 */
	private boolean withAuth = false;
	private boolean readNdef = false;
	/**
	 * This is set in doInBackground and read in onPostExecute. AsyncTask makes the background
	 * write visible on the UI thread.
	 */
	private NdefMessage ndefResult = null;
	private MifareUltralight ntag;
	private byte[] password;
	private byte[] pack;
	private Activity activity;
	private OnNtagTagReadFinishedListener listener;
	private int pageStart;
	private String progressTitle, progressMessage;
	private ProgressDialog pdg;

	/**
	 * 
	 * @param act
	 *            current activity
	 * @param progressTitle
	 * @param progressMessage
	 * @param ntag
	 *            MifareUltralight object
	 * @param pass
	 *            Password 4 bytes
	 * @param Pack
	 *            Pack 4 bytes
	 * @param pageStart
	 * @param readNdef
	 *            read as Ndef message
	 * @param Listener
	 */
	public NtagReader(Activity act, String progressTitle, String progressMessage, MifareUltralight ntag,
			byte[] pass, byte[] Pack, int pageStart, boolean readNdef, OnNtagTagReadFinishedListener Listener) {
		this.ntag = ntag;
		withAuth = PreferenceHelper.getPreferenceBooleanValue(act.getApplicationContext(), "useNtagAuthentication");
		this.password = pass;
		this.pack = Pack;
		this.activity = act;
		this.listener = Listener;
		this.pageStart = pageStart;
		this.progressTitle = progressTitle;
		this.progressMessage = progressMessage;
		this.readNdef = readNdef;
	}

	@Override
	protected byte[] doInBackground(Tag... params) {
		try {
			// An IOException from the read makes the task return null.
			byte[] cardData = NFCHelper.NTAGHelper.readRawDataWithOffsetPage(ntag, pageStart, password, pack,
					withAuth);
			if (readNdef) {
				if (cardData != null) {
					if (cardData.length > 0) {
						try {
							// Parsing starts at offset 0 and runs only when readNdef is set and
							// data was read. A parse error leaves ndefResult null, but the raw
							// data is still returned.
							ndefResult = NFCHelper.NTAGHelper.readNdefMessage(cardData, 0);
						} catch (Exception ex) {
							ndefResult = null;
							ex.printStackTrace();
						}
					}
				}
			}
			return cardData;

		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		pdg = DisplayablesHelper.createProgressDialog(activity, this.progressTitle, this.progressMessage, true);
		pdg.setCancelable(false);
		pdg.show();
		super.onPreExecute();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(byte[] result) {
		try {
			// If dismiss throws, the listener is not called, because the catch below only logs the
			// error.
			pdg.dismiss();
			super.onPostExecute(result);
			// Both branches call onTagReadSuccessfuly. A null or empty result is reported as null
			// data, and ndefResult is passed either way. This class never calls onTagWriteFailed.
			if (result != null && result.length > 0) {
				if (listener != null) {
					listener.onTagReadSuccessfuly(result, ndefResult);
				}
			} else if (listener != null) {
				listener.onTagReadSuccessfuly(null, ndefResult);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// After the callback, the references are cleared so a retained task does not keep the
			// activity, the password or the tag. The listener is not cleared.
			pdg = null;
			password = null;
			pack = null;
			ntag = null;
			activity = null;
			progressMessage = null;
			progressTitle = null;
		}
	}
}
