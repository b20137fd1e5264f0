/*
 * Describes the device and app build as nine strings, sent as JSON through Gson and passed between
 * Android components as a Parcelable. writeToParcel emits the fields through their getters.
 * readFromParcel stores them back through the setters in the same order, and the Parcel
 * constructor just calls readFromParcel. Because both sides go through accessors, an overridden
 * getter or setter changes what is parceled.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class DeviceData implements Parcelable {
    @Expose
    private String Brand;
    @Expose
    private String Manufacturer;
    @Expose
    private String Model;
    @Expose
    private String VersionSDK;
    @Expose
    private String VersionRelease;

    @Expose
    private String MobileOS;

    @Expose
    private String ClientVersion;
    @Expose
    private String ReaderSerial;

    @Expose
    private String ClientName;

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        Manufacturer = manufacturer;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getVersionSDK() {
        return VersionSDK;
    }

    public void setVersionSDK(String versionSDK) {
        VersionSDK = versionSDK;
    }

    public String getVersionRelease() {
        return VersionRelease;
    }

    public void setVersionRelease(String versionRelease) {
        VersionRelease = versionRelease;
    }

    public String getMobileOS() {
        return MobileOS;
    }

    public void setMobileOS(String mobileOS) {
        MobileOS = mobileOS;
    }

    public String getClientVersion() { return ClientVersion; }

    public void setClientVersion(String clientVersion) { ClientVersion = clientVersion; }

    public String getReaderSerial() { return ReaderSerial; }

    public void setReaderSerial(String readerSerial) { ReaderSerial = readerSerial; }

    public DeviceData(){

    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is Brand, Manufacturer, Model, VersionSDK, VersionRelease, MobileOS,
     * ClientVersion, ReaderSerial, ClientName; readFromParcel must follow the same sequence, or
     * each value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getBrand());
        dest.writeString(getManufacturer());
        dest.writeString(getModel());
        dest.writeString(getVersionSDK());
        dest.writeString((getVersionRelease()));
        dest.writeString((getMobileOS()));
        dest.writeString((getClientVersion()));
        dest.writeString((getReaderSerial()));
        dest.writeString((getClientName()));
    }
    /**
     * Used by Android to rebuild instances; createFromParcel goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<DeviceData> CREATOR = new Parcelable.Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel source) {
            return new DeviceData(source);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    public DeviceData(Parcel source){
        readFromParcel(source);
    }

    /**
     * Public, so it can also refill an existing instance from a parcel positioned at the start of
     * a DeviceData record; each readString consumes the next slot, so one skipped read shifts
     * every later field.
     */
    public void readFromParcel(Parcel source){
        setBrand(source.readString());
        setManufacturer(source.readString());
        setModel(source.readString());
        setVersionSDK(source.readString());
        setVersionRelease(source.readString());
        setMobileOS(source.readString());
        setClientVersion(source.readString());
        setReaderSerial(source.readString());
        setClientName(source.readString());
    }
}
