/*
 * Writes one NDEF record, received as an intent extra, to the next tag held to the device, then
 * protects the tag. Each tag seen while the activity is in the foreground starts an NFCTagWriter
 * task. Ultralight/NTAG tags get a write with password and lock, while IsoDep (DESFire) tags are
 * formatted for NDEF, cleaned first when the tag already carried messages, written, and then have
 * their keys changed and files locked. Only a confirmed write sets RESULT_OK and finishes; any
 * other outcome leaves the screen open for another tap.
 */
package ralmetix.Merchandizer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import ralmetix.AndroidHelper.DisplayablesHelper;
import ralmetix.AndroidHelper.nfc.BaseNdefRecord;
import ralmetix.AndroidHelper.nfc.DesfireHelper;
import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.AndroidHelper.nfc.NfcTagOperationResult;
import ralmetix.Merchandizer.R;

import aldabex.hotechsupportlibrary.nfc.BaseSupportNFCActivity;

public class ScreenNFCWriter extends BaseSupportNFCActivity {
    /**
     * Record to write; when it is absent from the launching intent, discovered tags are ignored.
     */
    private BaseNdefRecord ndefRecord;
    public static final String EXTRA_NDEF_RECORD = "EXTRA_NDEF_RECORD_T0_WRITE";
    /**
     * Password and password-acknowledge bytes passed to the NTAG write; they are assigned in
     * afterCreate.
     */
    private byte[] NTAG_PWD = null;
    private byte[] NTAG_PACK = null;

    @Override
    protected void onForegroundNFCIntentDiscovered(Intent paramIntent, NdefMessage[] paramArrayOfNdefMessage) {
        if (ndefRecord != null) {
            Tag approached = paramIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Whether the discovered intent already carried NDEF messages decides whether the
            // DESFire path cleans the tag before formatting it.
            NFCTagWriter ultralightTagwriter = new NFCTagWriter(paramArrayOfNdefMessage != null && paramArrayOfNdefMessage.length > 0);
            ultralightTagwriter.execute(approached);
        }
    }

    @Override
    protected void onOtherIntentDiscovered(Intent paramIntent) {

    }

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_screen_nfcwriter);
        if (getIntent().hasExtra(EXTRA_NDEF_RECORD)) {
            ndefRecord = getIntent().getParcelableExtra(EXTRA_NDEF_RECORD);
        }

        // NTAG password and password acknowledge, chosen per build flavor
        if (!"fieldservice".equals("etva")) {
            NTAG_PWD = new byte[]{0x00, 0x00, 0x00, 0x00};
            NTAG_PACK = new byte[]{0x00, 0x00, 0x00, 0x00};
        } else {
            NTAG_PWD = new byte[]{0x00, 0x00, 0x00, 0x00};
            NTAG_PACK = new byte[]{0x00, 0x00, 0x00, 0x00};
        }
    }

    @Override
    protected void beforePause() {

    }

    @Override
    protected void afterPause() {

    }

    @Override
    protected void beforeResume() {

    }

    @Override
    protected void afterResume() {

    }

    /**
     * Writes on a background thread while a modal progress dialog blocks the screen; a null result
     * means that DESFire setup or writing threw an exception.
     */
    private class NFCTagWriter extends AsyncTask<Tag, Integer, NfcTagOperationResult> {
        private ProgressDialog pdg;
        private boolean tagHasData = false;

        public NFCTagWriter(boolean tagHasData) {
            super();
            this.tagHasData = tagHasData;
        }

        @Override
        protected void onPreExecute() {
            pdg = DisplayablesHelper.createProgressDialog(ScreenNFCWriter.this, getString(R.string.WAIT_PROMPT), getString(R.string.WRITING_TAG_PROCESS_PROMPT), true);
            // Not cancellable, so the user cannot dismiss the dialog while a tag is being written.
            pdg.setCancelable(false);
            pdg.show();
            super.onPreExecute();
        }

        @Override
        protected NfcTagOperationResult doInBackground(Tag... params) {
            NfcTagOperationResult result = new NfcTagOperationResult();
            // A single record with an empty ID, rebuilt from the parcelled record's TNF, type and
            // payload.
            NdefMessage msg = new NdefMessage(new NdefRecord[]{new NdefRecord(ndefRecord.getTNF(), ndefRecord.getRecordType(), new byte[0], ndefRecord.getPayload())});
            // Ultralight is checked first, so a tag that exposes both technologies takes the NTAG
            // path; a tag with neither returns the result object without setting a write outcome.
            MifareUltralight ntag = MifareUltralight.get(params[0]);
            IsoDep desfire = IsoDep.get(params[0]);
            if (ntag != null) {
                boolean writeOk = NFCHelper.NTAGHelper.writeNdefwithAuthenticationAndLock(ntag, msg, NTAG_PWD, NTAG_PACK);
                result.setWriteOk(writeOk);
            } else if (desfire != null) {
                try {
                    // Only the branch for a fresh tag calls connect before formatting.
                    if (tagHasData) {
                        DesfireHelper.cleanDesfire(desfire);
                        DesfireHelper.FormatDesfireAsNdefTag(desfire);
                    } else {
                        desfire.connect();
                        DesfireHelper.FormatDesfireAsNdefTag(desfire);
                    }
                } catch (Exception e) {
                    // A failure while cleaning or formatting closes the connection and returns
                    // null, so no write is attempted.
                    e.printStackTrace();
                    try {
                        desfire.close();
                    } catch (Exception ignored) {
                    }
                    return null;
                }
                // The connection is closed in finally whether the write succeeds, fails or throws.
                try {
                    boolean write = DesfireHelper.writeNdefMessage(desfire, msg);
                    // Keys are changed and files locked only after a successful write. The reported
                    // outcome is the write result alone, but an exception here turns it into null.
                    if (write) {
                        DesfireHelper.ChangeAllApplicationKeys(desfire, DesfireHelper.KEY_DEFAULT, DesfireHelper.KEY_CHANGE, DesfireHelper.KEY_SETTINGS_RESTRICTED);
                        DesfireHelper.LockDefaultNFCForumFiles(desfire,
                                DesfireHelper.KEY_CHANGE, DesfireHelper.FILE_SETTINGS_LOCK);
                    }
                    result.setWriteOk(write);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                } finally {
                    try {
                        desfire.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return result;
        }

        /**
         * Only a result whose write flag is true finishes the activity; false or null only
         * dismisses the dialog and waits for the next tag.
         */
        @Override
        protected void onPostExecute(NfcTagOperationResult result) {
            pdg.dismiss();
            if (result != null) {
                if (result.isWriteOk() == Boolean.TRUE.booleanValue()) {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    Toast.makeText(getApplicationContext(), getString(R.string.card_login_write_ok), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            super.onPostExecute(result);
        }

        /**
         * Dismisses the dialog if the task is cancelled, because onPostExecute then does not run.
         */
        @Override
        protected void onCancelled() {
            pdg.dismiss();
            super.onCancelled();
        }
    }
}
