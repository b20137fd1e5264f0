/*
 * Round-trips a Person through the vCard and business-card NDEF records. Each record is built,
 * serialized as a real NDEF message, parsed back, and its fields are compared. The shared person
 * has Greek letters, an apostrophe, a semicolon and a comma in its fields, so both encoding and
 * escaping are exercised.
 */
package ralmetix.AndroidHelper.nfc;

import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ralmetix.AndroidHelper.Person;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardRecordsTest {

    private static Person person() {
        Person p = new Person("ID-1", "Γιώργος", "O'Brien; Jr", "Acme, Inc");
        p.setDepartment("Service");
        p.setMiddleName("Jean");
        p.setTitle("Engineer");
        p.setAddress1("1 Main St");
        p.setCity("Athens");
        p.setPostCode("10558");
        p.setCountry("GR");
        p.setPhone("+30 210 1234567");
        p.setMobile("+30 690 0000000");
        p.setEmail("g@acme.example");
        p.setUrl("http://acme.example/g");
        // The event id is left empty here. The vCard test supplies EV-7 through the record's
        // constructor, and the business-card test sets it on the person.
        p.setEventID("");
        return p;
    }

    /** Writes the record as a tag would hold it and returns the record read back. */
    private static NdefRecord throughTag(BaseNdefRecord record) throws Exception {
        // The id is empty, so only TNF, type and payload travel. toByteArray and the parse of
        // those bytes put the record through the binary NDEF layout.
        NdefRecord written = new NdefRecord(record.getTNF(), record.getRecordType(), new byte[0], record.getPayload());
        return new NdefMessage(new NdefMessage(written).toByteArray()).getRecords()[0];
    }

    @Test
    public void vCardRecordRoundTripsPerson() throws Exception {
        NdefRecord read = throughTag(new VCardRecord(person(), "EV-7"));
        assertEquals("text/x-vCard", new String(read.getType(), StandardCharsets.US_ASCII));

        // All sixteen fields are compared as one list, so a failure shows every mismatch at once.
        Person back = VCardRecord.parse(read.getPayload());
        assertEquals(Arrays.asList("ID-1", "Γιώργος", "O'Brien; Jr", "Jean", "Acme, Inc", "Service", "Engineer",
                        "1 Main St", "Athens", "10558", "GR", "+30 210 1234567", "+30 690 0000000", "g@acme.example",
                        "http://acme.example/g", "EV-7"),
                Arrays.asList(back.getiD(), back.getFirstName(), back.getLastName(), back.getMiddleName(),
                        back.getCompanyName(), back.getDepartment(), back.getTitle(), back.getAddress1(), back.getCity(),
                        back.getPostCode(), back.getCountry(), back.getPhone(), back.getMobile(), back.getEmail(),
                        back.getUrl(), back.getEventID()));
    }

    @Test
    public void bCardRecordRoundTripsPerson() throws Exception {
        Person p = person();
        // é lies inside ISO-8859-1, the charset the clear part is decoded with below.
        p.setFirstName("José");
        p.setEventID("EV-7");
        NdefRecord read = throughTag(new BCardRecord(p));

        // Read back as NFCHelper.BCardHelper.readNdef does: the part up to the sixth field
        // delimiter is clear ISO-8859-1 text, the rest is XTEA-encrypted with the new key.
        byte[] payload = read.getPayload();
        // index ends just after the sixth delimiter; with fewer than six delimiters it stays 0 and
        // the whole payload goes to XTEA.
        int index = 0;
        for (int i = 0, count = 0; i < payload.length && count < 6; i++) {
            if (payload[i] == BCardRecord.BCARD_FIELDS_DELIMITER && ++count == 6) index = i + 1;
        }
        String clear = new String(payload, 0, index, StandardCharsets.ISO_8859_1);
        // The decrypted remainder is appended to the clear text, so parse sees one delimited
        // string.
        Person back = BCardRecord.parse(clear + XTEA.Decrypt(Arrays.copyOfRange(payload, index, payload.length), BCardRecord.newEncryptionKey));

        assertEquals(Arrays.asList("ID-1", "EV-7", "José", "O'Brien; Jr", "Acme, Inc", "Service", "+30 690 0000000", "g@acme.example"),
                Arrays.asList(back.getiD(), back.getEventID(), back.getFirstName(), back.getLastName(),
                        back.getCompanyName(), back.getDepartment(), back.getMobile(), back.getEmail()));
    }
}
