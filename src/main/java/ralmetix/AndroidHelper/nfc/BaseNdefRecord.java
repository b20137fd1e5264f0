package ralmetix.AndroidHelper.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.Charset;

/**
 * An NDEF record to be written to a tag: its TNF, its record type and the payload the subclass
 * builds. Subclasses parcel only their own fields; TNF and type come from their constructors.
 */
public abstract class BaseNdefRecord implements Parcelable {
    private short tnf;
    private String recordType;

    public BaseNdefRecord(short tnf, String recordType) {
        this.tnf = tnf;
        this.recordType = recordType;
    }

    public BaseNdefRecord(Parcel in) {
    }

    public short getTNF() {
        return tnf;
    }

    /**
     * The record type as US-ASCII bytes, as NDEF stores it.
     */
    public byte[] getRecordType() {
        return recordType.getBytes(Charset.forName("US-ASCII"));
    }

    public abstract byte[] getPayload();
}
