/*
 * Carries five optional text search criteria for an asset between Android components as a
 * Parcelable; the fields have no database or JSON annotations. Values come in through the setters
 * or the five-argument constructor, and they travel as five strings that are written and read in
 * one order: Code, SerialNumber, TagCode, SpecialCode, PartNumber.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetSearchInfo implements Parcelable {
    private String Code;

    private String PartNumber;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    private String SerialNumber;

    private String TagCode;

    private String SpecialCode;

    public String getTagCode() {
        return TagCode;
    }

    public void setTagCode(String tagCode) {
        TagCode = tagCode;
    }

    public String getSpecialCode() {
        return SpecialCode;
    }

    public void setSpecialCode(String specialCode) {
        SpecialCode = specialCode;
    }

    public String getPartNumber() {
        return PartNumber;
    }

    public void setPartNumber(String partNumber) {
        PartNumber = partNumber;
    }


    public AssetSearchInfo() {
    }

    /**
     * The arguments follow the Parcel order, not the order in which the fields are declared; any
     * of them may be null, since writeString and readString carry null.
     */
    public AssetSearchInfo(String Code, String SerialNumber, String TagCode, String SpecialCode, String PartNumber) {
        this.Code = Code;
        this.SerialNumber = SerialNumber;
        this.TagCode = TagCode;
        this.SpecialCode = SpecialCode;
        this.PartNumber = PartNumber;
    }

    /**
     * CREATOR uses this to rebuild the object from a Parcel.
     */
    public AssetSearchInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<AssetSearchInfo> CREATOR = new Creator<AssetSearchInfo>() {
        @Override
        public AssetSearchInfo createFromParcel(Parcel source) {
            return new AssetSearchInfo(source);
        }

        @Override
        public AssetSearchInfo[] newArray(int i) {
            return new AssetSearchInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with readFromParcel; swapping two lines would silently swap two
     * criteria, because all five values are strings and no cast would fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Code);
        dest.writeString(SerialNumber);
        dest.writeString(TagCode);
        dest.writeString(SpecialCode);
        dest.writeString(PartNumber);
    }

    public void readFromParcel(Parcel source) {
        setCode(source.readString());
        setSerialNumber(source.readString());
        setTagCode(source.readString());
        setSpecialCode(source.readString());
        setPartNumber(source.readString());
    }
}
