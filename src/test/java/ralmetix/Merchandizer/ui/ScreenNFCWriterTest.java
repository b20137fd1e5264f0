/*
 * Puts a shadowed NTAG tag in the field, taps it on ScreenNFCWriter and waits for the write to
 * finish by polling the main looper. The successful case reads the raw pages back from the tag and
 * parses the NDEF message, proving that the record reached the tag. The oversized case checks that
 * a failed write leaves the screen open, with no result and no toast.
 */
package ralmetix.Merchandizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralmetix.AndroidHelper.nfc.NFCHelper;
import ralmetix.AndroidHelper.nfc.ShadowNtag;
import ralmetix.AndroidHelper.nfc.TagField;
import ralmetix.Merchandizer.AppTest;
import ralmetix.Merchandizer.NDEFUserRecord;
import ralmetix.Merchandizer.R;

/**
 * ScreenNFCWriter writes the record it is given to an NTAG216 held to the phone, protects the tag
 * and reports success.
 */
@Config(shadows = ShadowNtag.class)
public class ScreenNFCWriterTest extends AppTest {

    @Test
    public void givenRecordIsWrittenToTheTag() throws Exception {
        // NFC is switched on for the shadowed field before the screen is built and the tag is
        // tapped.
        TagField.nfcOn();
        NDEFUserRecord card = new NDEFUserRecord();
        card.setCompanyName(COMPANY);
        card.setUserName("anna");
        ActivityController<ScreenNFCWriter> screen = Robolectric.buildActivity(ScreenNFCWriter.class,
                new Intent(app, ScreenNFCWriter.class).putExtra(ScreenNFCWriter.EXTRA_NDEF_RECORD, card)).setup();

        // The tag is placed with a seven-byte identifier, and the same tag object is used later to
        // read the pages back.
        Tag tag = ShadowNtag.place(new byte[]{0x04, 0x21, 0x43, 0x65, (byte) 0x87, (byte) 0xA9, (byte) 0xCB});
        TagField.tap(screen, tag);
        // Polls at most 500 times with a 10 ms pause, about five seconds in all; each round idles
        // the main looper so that work posted back to it runs, and the loop stops as soon as the
        // screen finishes.
        for (int i = 0; i < 500 && !screen.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertEquals(app.getString(R.string.card_login_write_ok), ShadowToast.getTextOfLatestToast());

        // Reads the tag's raw pages, starting at page 0, through its MifareUltralight technology.
        byte[] pages = NFCHelper.NTAGHelper.readRawDataWithOffsetPage(MifareUltralight.get(tag), 0, null, null, false);
        // Parses the NDEF message from offset 0 of those pages and takes its first record.
        NdefRecord onTag = NFCHelper.NTAGHelper.readNdefMessage(pages, 0).getRecords()[0];
        assertEquals(NDEFUserRecord.RECORD_TYPE, new String(onTag.getType()));
        assertEquals("anna", NDEFUserRecord.fromNdefPayload(onTag.getPayload()).getUserName());
    }

    @Test
    public void recordTooBigForTheTagIsNotReportedAsWritten() throws Exception {
        TagField.nfcOn();
        NDEFUserRecord card = new NDEFUserRecord();
        // A 900-character company name makes the record larger than the tag can hold.
        card.setCompanyName("x".repeat(900));
        card.setUserName("anna");
        ActivityController<ScreenNFCWriter> screen = Robolectric.buildActivity(ScreenNFCWriter.class,
                new Intent(app, ScreenNFCWriter.class).putExtra(ScreenNFCWriter.EXTRA_NDEF_RECORD, card)).setup();

        TagField.tap(screen, ShadowNtag.place(new byte[]{0x04, 0x21, 0x43, 0x65, (byte) 0x87, (byte) 0xA9, (byte) 0xCB}));
        // The progress dialog shown by the tap; the test waits on it, because a failed write never
        // finishes the screen.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Same polling budget as above, about five seconds, but it ends when the dialog hides.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The write failed: the progress dialog goes, the screen stays open for another tap and
        // reports nothing.
        assertFalse(progress.isShowing());
        assertFalse(screen.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertNull(ShadowToast.getLatestToast());
    }
}
