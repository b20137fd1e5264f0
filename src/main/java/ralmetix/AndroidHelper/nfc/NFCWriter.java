package ralmetix.AndroidHelper.nfc;

import android.annotation.SuppressLint;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class NFCWriter extends AsyncTask<Tag, Integer, NFCWriter.WriteResult> {

	/**
	 * An interface implemented by callers in order to be informed of the result
	 * of a write operation. Invoked on the main thread.
	 */

	public interface OnTagWriteFinishedListener {
		/**
		 * This callback will be invoked if the write completes successfully.
		 */
		public void onTagWrittenSuccessfuly(Tag tag);

		/**
		 * This callback will be invoked if the write fails.
		 */
		public void onTagWriteFailed(WriteResult.FailureReason failureReason, Tag tag);
	}

	private BaseNdefRecord[] records;
	private OnTagWriteFinishedListener listener;

	public NFCWriter(BaseNdefRecord ndefRecord, OnTagWriteFinishedListener listener) {
		this(new BaseNdefRecord[] { ndefRecord }, listener);
	}

	public NFCWriter(BaseNdefRecord[] ndefRecords, OnTagWriteFinishedListener listener) {
		records = ndefRecords;
		this.listener = listener;
	}

	@Override
	protected final WriteResult doInBackground(Tag... params) {
		Tag tag = params[0];

		NdefRecord[] ndefRecords = new NdefRecord[records.length];
		for (int i = 0; i < records.length; i++) {
			ndefRecords[i] = new NdefRecord(records[i].getTNF(), records[i]
					.getRecordType(), new byte[0], records[i].getPayload());
		}

		NdefMessage msg = new NdefMessage(ndefRecords);

		if (tag != null) {
			return writeToTag(msg, tag);
		} else {
			// The tag has been removed from the device
			return new WriteResult(false,
					WriteResult.FailureReason.TagRemoved, tag);
		}
	}

	@Override
	protected void onPostExecute(WriteResult result) {
		if (result.isSuccess()) {
			if (listener != null) {
				listener.onTagWrittenSuccessfuly(result.getTag());
			}
		} else if (listener != null) {
			listener.onTagWriteFailed(result.getFailureReason(), result
					.getTag());
		}
		super.onPostExecute(result);
	}

	private WriteResult writeToTag(NdefMessage message, Tag tag) {
		List<String> techList = Arrays.asList(tag.getTechList());

		WriteResult res;

		// Make sure the tag is NDEF formatable
		if (techList.contains(Ndef.class.getCanonicalName())) {
			res = NFCHelper.writeToNdefTag(message, tag);
		} else if (techList
				.contains(NdefFormatable.class.getCanonicalName())) {
			res = NFCHelper.writeToNdefFormattableTag(message, tag);
		} else {
			res = new WriteResult(false,
					WriteResult.FailureReason.UnknownTagType, tag);
		}

		return res;
	}

	public static class WriteResult {
		private boolean success;

		private Tag tag;
		private FailureReason failureReason;

		public WriteResult() {
		}

		public WriteResult(boolean success, FailureReason failureReason, Tag tag) {
			this.success = success;
			this.failureReason = failureReason;
			this.tag = tag;
		}

		/**
		 * Enumeration of the possible reasons for the failure of a tag write
		 * operation.
		 */
		public enum FailureReason {
			TagNotNdefFormattable, TagNotWritable, UnknownTagType, TagRemoved, CouldNotConnect, CouldNotWrite
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public FailureReason getFailureReason() {
			return failureReason;
		}

		public void setFailureReason(FailureReason failureReason) {
			this.failureReason = failureReason;
		}

		public Tag getTag() {
			return tag;
		}

		public void setTag(Tag tag) {
			this.tag = tag;
		}
	}
}
