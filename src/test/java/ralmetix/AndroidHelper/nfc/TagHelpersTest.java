/*
 * Runs the NFC helpers under Robolectric against the test-side NTAG and DESFire tags that
 * ShadowNtag and ShadowDesfire supply. The first test writes an NDEF message of the app's own
 * records to an NTAG through NTAGHelper, reads it back with NtagReader while pumping the main
 * looper, and parses each record as the app does. It then parses a raw NTAG213 page image. The
 * second test builds a DESFire application, its files, NDEF and credit data, and checks that
 * refused operations are not reported as done. The third locks NTAGs with a password and moves raw
 * data behind it.
 */
package ralmetix.AndroidHelper.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

import ralmetix.AndroidHelper.nfc.DesfireHelper.DesfireAID;
import ralmetix.Merchandizer.NDEFUserRecord;
import ralmetix.Merchandizer.NdefRecordFieldServiceAsset;
import ralmetix.Merchandizer.NdefRecordFieldServiceLocation;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;

/**
 * Reading an NTAG with NtagReader and parsing its records as the app does; the NTAG and DESFire
 * helpers against the test-side tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {ShadowNtag.class, ShadowDesfire.class})
public class TagHelpersTest {
    // Seven-byte UID given to the first tag of each test; a second tag in the same test gets a
    // different UID.
    private static final byte[] UID = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

    // Builds an external-type record with an empty id; the type string becomes bytes in the
    // platform default charset.
    private static NdefRecord record(String type, byte[] payload) {
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, type.getBytes(), new byte[0], payload);
    }

    @Test
    public void ntagReaderReadsTheRecordsOfATag() throws Exception {
        LocationInfo shop = new LocationInfo();
        shop.setID(UUID.randomUUID());
        shop.setText("Market Hall");
        shop.setLatitude(37.9795);
        shop.setLongitude(23.7162);
        NdefRecordFieldServiceAsset fridge = new NdefRecordFieldServiceAsset();
        fridge.setAssetID(UUID.randomUUID());
        NDEFUserRecord user = new NDEFUserRecord();
        user.setUserName("anna");
        Tag tag = ShadowNtag.place(UID);
        MifareUltralight ntag = MifareUltralight.get(tag);
        ntag.connect();
        // The four records go in a fixed order (location, asset, user, URI), and the reads below
        // pick them by index 0 to 3.
        assertTrue(NFCHelper.NTAGHelper.writeNdefMessage(ntag, new NdefMessage(
                record(NdefRecordFieldServiceLocation.RECORD_TYPE, new NdefRecordFieldServiceLocation(shop).getPayload()),
                record(NdefRecordFieldServiceAsset.RECORD_TYPE, fridge.getPayload()),
                record(NDEFUserRecord.RECORD_TYPE, user.getPayload()),
                NFCHelper.URITagHelper.createURIRecord("https://example.com/shop")), NFCHelper.NTAGHelper.MAX_DATA_LENGHT_NTAG_216));
        // A message bigger than the tag is refused and leaves the records on the tag as they were.
        assertFalse(NFCHelper.NTAGHelper.writeNdefMessage(ntag, new NdefMessage(record(NDEFUserRecord.RECORD_TYPE,
                new byte[NFCHelper.NTAGHelper.MAX_DATA_LENGHT_NTAG_216])), NFCHelper.NTAGHelper.MAX_DATA_LENGHT_NTAG_216));
        // The connection is closed before the read; NtagReader gets a fresh MifareUltralight for
        // the same tag.
        ntag.close();

        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must hand back the message.
        final NdefMessage[] read = new NdefMessage[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // execute starts the read; the listener runs when the main looper is run, so the loop
        // below has to idle it.
        new NtagReader(activity, "Reading", "Hold the tag", MifareUltralight.get(tag), null, null, 0, true,
                new NtagReader.OnNtagTagReadFinishedListener() {
                    @Override
                    public void onTagReadSuccessfuly(byte[] data, NdefMessage ndefMessage) {
                        read[0] = ndefMessage;
                    }

                    // A failure sets nothing, so read[0] stays null and assertNotNull below fails.
                    @Override
                    public void onTagWriteFailed(NFCWriter.WriteResult.FailureReason failureReason, Tag t) {
                    }
                }).execute(tag);
        // At most 500 rounds of idling and a 10 ms sleep, about 5 s plus looper time, before the
        // test gives up.
        for (int i = 0; i < 500 && read[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(read[0]);
        NdefRecord[] records = read[0].getRecords();
        // The location record's payload is UTF-8 JSON; the app's Gson turns it into the
        // field-service record, then into a LocationInfo.
        LocationInfo location = GsonUtils.createGson().fromJson(new String(records[0].getPayload(), "UTF-8"),
                NdefRecordFieldServiceLocation.class).toLocationInfo();
        assertEquals(shop.getID(), location.getID());
        // Delta 0: the latitude must come back exactly, not just close.
        assertEquals(37.9795, location.getLatitude(), 0);
        assertEquals(fridge.getAssetID(), GsonUtils.createGson().fromJson(new String(records[1].getPayload(), "UTF-8"),
                NdefRecordFieldServiceAsset.class).getAssetID());
        // The user record is not read with Gson but with its own fromNdefPayload.
        assertEquals("anna", NDEFUserRecord.fromNdefPayload(records[2].getPayload()).getUserName());
        assertEquals("https://example.com/shop", NFCHelper.URITagHelper.parseRecordContent(records[3]));

        // The pages of an NTAG213 whose NDEF message comes after a lock control TLV.
        NdefMessage small = new NdefMessage(NFCHelper.URITagHelper.createURIRecord("https://example.com/shop"));
        // A 180-byte image with four-byte pages. Bytes 12-15 (page 3) hold the capability
        // container, 16-20 a lock control TLV with three value bytes, 21-22 the NDEF TLV tag and
        // its one-byte length, and the message starts at byte 23.
        byte[] ntag213 = new byte[180];
        System.arraycopy(new byte[]{(byte) 0xE1, 0x10, NFCHelper.NTAGHelper.NTAG213_CC2_DEFAULT_VALUE, 0x00,
                TLVType.LockControlTLV, 0x03, (byte) 0xA0, 0x10, 0x44, TLVType.NDEFMessageTLV, (byte) small.getByteArrayLength()}, 0, ntag213, 12, 11);
        System.arraycopy(small.toByteArray(), 0, ntag213, 23, small.getByteArrayLength());
        // readNdefMessage must step over the lock control TLV to reach the message; NdefMessage
        // equality compares the records.
        assertEquals(small, NFCHelper.NTAGHelper.readNdefMessage(ntag213, 0));
    }

    @Test
    public void desfireApplicationFilesAndData() throws Exception {
        IsoDep card = IsoDep.get(ShadowDesfire.place(UID));
        card.connect();
        DesfireAID app = new DesfireAID(new byte[]{0x01, 0x02, 0x03});
        // The application is created first; CreateCardFiles then adds its files, and getFileIds
        // lists them as 1, 2 and 3.
        DesfireExtensions.CreateRalmetixAppliction(card, app);
        assertTrue(DesfireExtensions.CreateCardFiles(card, app));
        assertArrayEquals(new byte[]{1, 2, 3}, DesfireHelper.getFileIds(card));

        NdefMessage message = new NdefMessage(NdefRecord.createUri("https://example.com/shop"));
        assertTrue(DesfireHelper.writeNdefMessage(card, message, DesfireExtensions.NDEF_FILE_NO));
        // Reading 40 bytes of the NDEF file is enough for this short URI message.
        assertEquals(message, DesfireHelper.readNdefMessage(DesfireHelper.readData(card, DesfireExtensions.NDEF_FILE_NO, new byte[3], 40)));

        // A message that nearly fills the 1024-byte file goes in chunks; one for a file the application lacks is refused.
        byte[] big = new byte[1020];
        Arrays.fill(big, (byte) 'x');
        // Without an offset the data is written from the start of the file, which replaces the
        // NDEF message written above.
        assertTrue(DesfireHelper.writeRawData(card, DesfireExtensions.NDEF_FILE_NO, big));
        assertArrayEquals(big, DesfireHelper.readData(card, DesfireExtensions.NDEF_FILE_NO, new byte[3], big.length));
        // File 9 is not in the application, so both the NDEF write and the raw write report false.
        assertFalse(DesfireHelper.writeNdefMessage(card, message, (byte) 9));
        assertFalse(DesfireHelper.writeRawData(card, (byte) 9, 0, big.length, big));
        // Written again so the NDEF file holds a message after the raw overwrite.
        assertTrue(DesfireHelper.writeNdefMessage(card, message, DesfireExtensions.NDEF_FILE_NO));

        byte[] credit = "credit:000125.50".getBytes();
        assertTrue(DesfireHelper.writeRawData(card, DesfireExtensions.CREDIT_FILE_NO, credit));
        // Reads back credit.length (16) bytes from the credit file of app with the default key.
        assertArrayEquals(credit, DesfireExtensions.CreditHelper.readRawDataWithOffsetPage(card, app, DesfireHelper.KEY_DEFAULT,
                DesfireExtensions.CREDIT_FILE_NO, credit.length));
        // Only the amount is written, at its place in the file.
        assertTrue(DesfireHelper.writeRawData(card, DesfireExtensions.CREDIT_FILE_NO, 10, 6, "042.75".getBytes()));
        // Offset 10 and length 6 cover "125.50" (bytes 10-15 of the 16). The "000" before them
        // stays, so the file reads credit:000042.75.
        assertArrayEquals("credit:000042.75".getBytes(), DesfireExtensions.CreditHelper.readRawDataWithOffsetPage(card, app,
                DesfireHelper.KEY_DEFAULT, DesfireExtensions.CREDIT_FILE_NO, credit.length));

        DesfireAID personal = new DesfireAID(new byte[]{0x04, 0x05, 0x06});
        NdefMessage message2 = new NdefMessage(NdefRecord.createUri("https://example.com/card"));
        byte[] credit2 = "credit:000042.00".getBytes();
        // Nothing returned here is checked; the asserts below show that the new application got
        // the same three files, message2 and credit2.
        DesfireExtensions.PersonalizeCard(card, personal, message2, credit2);
        assertTrue(DesfireHelper.selectAID(card, personal));
        assertArrayEquals(new byte[]{1, 2, 3}, DesfireHelper.getFileIds(card));
        assertEquals(message2, DesfireHelper.readNdefMessage(DesfireHelper.readData(card, DesfireExtensions.NDEF_FILE_NO, new byte[3], 40)));
        assertArrayEquals(credit2, DesfireExtensions.CreditHelper.readRawDataWithOffsetPage(card, personal, DesfireHelper.KEY_DEFAULT,
                DesfireExtensions.CREDIT_FILE_NO, credit2.length));

        // Formatting as an NDEF tag, cleaning or authenticating with the default key is not reported as done when the card refuses it.
        try {
            // Any exception passes; reaching fail means the format was reported as done.
            DesfireExtensions.FormatDesfireAsNdefTag(card, 1024);
            fail("formatted");
        } catch (Exception expected) {
        }
        // A second card with a 16-byte master key other than KEY_DEFAULT, so default-key
        // operations on it must fail.
        IsoDep keyed = IsoDep.get(ShadowDesfire.place(new byte[]{0x04, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67}, "another master k".getBytes()));
        try {
            DesfireHelper.cleanDesfire(keyed);
            fail("cleaned");
        } catch (Exception expected) {
        }
        // Authentication with the default key on key 0 gives null when the card refuses it.
        assertNull(DesfireHelper.authenticateDesfire(keyed, DesfireHelper.KEY_DEFAULT, (byte) 0));
    }

    @Test
    public void ntagRawDataBehindThePassword() throws Exception {
        byte[] password = {0x11, 0x22, 0x33, 0x44};
        byte[] pack = {0x55, 0x66, 0x00, 0x00};
        MifareUltralight ntag = MifareUltralight.get(ShadowNtag.place(UID));
        ntag.connect();
        // The UID tag is locked with the password and pack. The raw helpers below get the closed
        // tag together with the password.
        assertTrue(NFCHelper.NTAGHelper.lockNtag216WithReadAccess(ntag, password, pack));
        ntag.close();

        // 24 bytes fill six four-byte pages, written from page 40 on.
        byte[] data = "0123456789abcdefghijklmn".getBytes();
        assertTrue(NFCHelper.NTAGHelper.writeRawDataWithOffsetPage(ntag, data.length, data, 40, password, pack));
        assertArrayEquals(data, NFCHelper.NTAGHelper.readRawDataWithOffsetPage(ntag, 40, data.length, password, true));

        MifareUltralight other = MifareUltralight.get(ShadowNtag.place(new byte[]{0x04, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67}));
        other.connect();
        // The second tag goes through the general lock method, not the NTAG216 one.
        assertTrue(NFCHelper.NTAGHelper.lockNtagwithReadAccess(other, password, pack));
        other.close();
        other.connect();
        // Without the password the NDEF write to the locked tag is refused.
        assertFalse(NFCHelper.NTAGHelper.writeNdefMessage(other, new NdefMessage(NdefRecord.createUri("https://example.com/shop")),
                NFCHelper.NTAGHelper.MAX_DATA_LENGHT_NTAG_216));
        other.close();
        // With the password the raw write and read at page 40 still work on this tag.
        assertTrue(NFCHelper.NTAGHelper.writeRawDataWithOffsetPage(other, data.length, data, 40, password, pack));
        assertArrayEquals(data, NFCHelper.NTAGHelper.readRawDataWithOffsetPage(other, 40, data.length, password, true));
    }
}
