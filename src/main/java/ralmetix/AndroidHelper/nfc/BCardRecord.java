/*
 * Builds and reads the NDEF payload of a business-card record that holds a Person.
 * encodeNdefContent joins 29 Person fields into one string separated by BCARD_FIELDS_DELIMITER,
 * with the ID and event ID sharing the first field around BCARD_EVENTID_DELIMITER. parse reverses
 * that split back into a Person. getPayload encodes the held Person, keeps the first six fields as
 * written, runs the rest through XTEA.Encrypt and returns the result as ISO-8859-1 bytes. The
 * Parcel constructor and writeToParcel carry the Person across Android parcels.
 */
package ralmetix.AndroidHelper.nfc;

import android.nfc.NdefRecord;
import android.os.Parcel;

import ralmetix.AndroidHelper.Person;

import org.apache.commons.lang3.text.StrBuilder;

public class BCardRecord extends BaseNdefRecord {
    /**
     * Card data that getPayload encodes; set by either constructor.
     */
    private Person person;
    /**
     * Key given to XTEA.Encrypt only when the encoded text has fewer than six field delimiters, in
     * which case the whole text is encrypted with it.
     */
    public static final String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
    /**
     * Key given to XTEA.Encrypt for everything after the sixth field delimiter.
     */
    public static final String newEncryptionKey = "NEW_ENCRYPTION_KEY_PLACEHOLDER";
    /**
     * External record type passed with TNF to the base constructor.
     */
    public static final String RECORD_TYPE = "bcard.net:bcard";
    public static final short TNF = NdefRecord.TNF_EXTERNAL_TYPE;
    /**
     * Written after every field by encodeNdefContent, and split on by parse and counted by
     * getPayload.
     */
    public static final byte BCARD_FIELDS_DELIMITER = 0x01f;
    /**
     * Used only inside the first field, between the ID and the event ID.
     */
    public static final byte BCARD_EVENTID_DELIMITER = 0x01e;

    public BCardRecord(Person person) {
        super(TNF, RECORD_TYPE);
        this.person = person;
    }

    /**
     * Rebuilds from a parcel: the base class reads its part first, then the Person is read with
     * Person's class loader.
     */
    public BCardRecord(Parcel in) {
        super(in);
        person = in.readParcelable(Person.class.getClassLoader());
    }

    /**
     * String.split drops trailing empty strings, so the closing delimiter and any run of empty
     * last fields vanish, and the array length says how many leading fields are present. For
     * example "7<event>3<field>Mr<field>Ann<field>" splits into 3 parts, so case 3 sets first name
     * Ann, then prefix Mr, then ID 7 and event ID 3; the other fields keep what new Person() gave
     * them. A null content throws NullPointerException at the split.
     */
    static public Person parse(String content) throws Exception {
        Person person = new Person();
        try {
            String bcardFieldDelimiter = Character.valueOf((char) BCARD_FIELDS_DELIMITER).toString();
            String bcardEventIDDelimiter = Character.valueOf((char) BCARD_EVENTID_DELIMITER).toString();
            String[] contentArray = content.split(bcardFieldDelimiter);
            // First field holds the ID and the event ID
            String[] delimiterArray = contentArray[0].split(bcardEventIDDelimiter);
            // Each case falls through so that every field present is set
            switch (contentArray.length) {
                // Lengths 29 to 36 all start at index 28, so extra parts after the 29 known fields
                // are ignored; arrays longer than 36 fall to default and leave the Person as
                // constructed.
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    person.setAux5(contentArray[28]);
                case 28:
                    person.setAux4(contentArray[27]);
                case 27:
                    person.setAux3(contentArray[26]);
                case 26:
                    person.setAux2(contentArray[25]);
                case 25:
                    person.setAux1(contentArray[24]);
                case 24:
                    person.setPrivCodes(contentArray[23]);
                case 23:
                    person.setPubCodes(contentArray[22]);
                case 22:
                    person.setUrl(contentArray[21]);
                case 21:
                    person.setEmail(contentArray[20]);
                case 20:
                    person.setFax(contentArray[19]);
                case 19:
                    person.setMobile(contentArray[18]);
                case 18:
                    person.setPhone(contentArray[17]);
                case 17:
                    person.setTelCountryCode(contentArray[16]);
                case 16:
                    person.setCountry(contentArray[15]);
                case 15:
                    person.setPostCode(contentArray[14]);
                case 14:
                    person.setState(contentArray[13]);
                case 13:
                    person.setCity(contentArray[12]);
                case 12:
                    person.setAddress3(contentArray[11]);
                case 11:
                    person.setAddress2(contentArray[10]);
                case 10:
                    person.setAddress1(contentArray[9]);
                case 9:
                    person.setDepartment(contentArray[8]);
                case 8:
                    person.setCompanyName(contentArray[7]);
                case 7:
                    person.setTitle(contentArray[6]);
                case 6:
                    person.setSuffix(contentArray[5]);
                case 5:
                    person.setMiddleName(contentArray[4]);
                case 4:
                    person.setLastName(contentArray[3]);
                case 3:
                    person.setFirstName(contentArray[2]);
                case 2:
                    person.setPrefix(contentArray[1]);
                case 1:
                    person.setiD(delimiterArray[0]);
                    // The event ID becomes an empty string when the first field holds no event
                    // delimiter.
                    person.setEventID(delimiterArray.length > 1 ? delimiterArray[1] : "");
                    break;
                default:
                    break;
            }
		} catch (Exception e) {throw e;}
		return person;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(person, flags);
	}

	
	/**
	 * Returns null when encoding, encryption or the charset conversion throws, since the exception
	 * is only printed; a null person fails this way in encodeNdefContent.
	 */
	@Override
	public byte[] getPayload() {
		byte[] encodedPayload = null;
		try
		{
			String payload = encodeNdefContent(person);
			// Find the position just after the sixth field delimiter
			int count = 0;
			int index = 0;
			// The count is checked after each character, so index lands one past the sixth field
			// delimiter. With "1<event>2<field>Mr<field>Ann<field>Lee<field><field><field>CEO..."
			// the sixth delimiter follows the empty suffix, so index points at the title: ID,
			// event ID, prefix, first, last, middle name and suffix stay readable, and title
			// onward is encrypted.
			for (int i = 0; i < payload.length(); i++) {
				if (payload.charAt(i) == (char) BCARD_FIELDS_DELIMITER) {
					count++;
				}
				if (count == 6) {
					index = i + 1;
					break;
				}
			}
			String encryptedPayload;
			// index stays 0 only when fewer than six field delimiters occur; encodeNdefContent
			// writes 29.
			if (index > 0) {
				// Leading fields stay in clear text, the rest is encrypted with the new key
				String unencrypted = payload.substring(0, index);
				String encrypted = XTEA.Encrypt(payload.substring(index), newEncryptionKey);
				encryptedPayload = unencrypted + encrypted;
			} else {
				encryptedPayload = XTEA.Encrypt(payload, encryptionKey);
			}
			// ISO-8859-1 maps each character from 0 to 255 to one byte; any character above 255
			// becomes '?'.
			encodedPayload = encryptedPayload.getBytes("ISO8859-1");
		}
		catch (Exception ex) {ex.printStackTrace();}

		return encodedPayload;
	}

	/**
	 * The order here must match the indices parse reads: index 0 holds ID and event ID, then
	 * prefix at 1 through aux5 at 28. setNullText("") makes a null getter append nothing, so a
	 * null field comes back from parse as an empty string. Every field, the last included, is
	 * followed by a field delimiter, 29 in all. A null person throws NullPointerException at the
	 * first getter.
	 */
	static public String encodeNdefContent(Person person) {
		StrBuilder sbPayload = new StrBuilder();
		sbPayload.setNullText("");
		sbPayload.append(person.getiD());
        sbPayload.append((char) BCARD_EVENTID_DELIMITER);
        sbPayload.append(person.getEventID());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getPrefix());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getFirstName());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getLastName());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getMiddleName());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getSuffix());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getTitle());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getCompanyName());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getDepartment());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAddress1());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAddress2());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAddress3());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getCity());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getState());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getPostCode());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getCountry());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getTelCountryCode());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getPhone());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getMobile());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getFax());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getEmail());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getUrl());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getPubCodes());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getPrivCodes());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAux1());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAux2());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAux3());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAux4());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		sbPayload.append(person.getAux5());
		sbPayload.append((char) BCARD_FIELDS_DELIMITER);
		return sbPayload.toString();
	}
}
