/*
 * Error report holding company, user, time, stack trace, two free parameters and client version,
 * sent as JSON through Gson and passed as a Parcelable. writeToParcel and readFromParcel move the
 * seven fields in one fixed order through the accessors. The Parcel constructor simply delegates
 * to readFromParcel.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class DeviceError implements Parcelable {
    @Expose
    private String Company;
    @Expose
    private String UserName;
    /**
     * The only non-string field; it is parceled with Java serialization and sits third in the
     * parcel order.
     */
    @Expose
    private Date ErrorDate;
    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        this.Company = company;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }



    public Date getErrorDate() {
        return ErrorDate;
    }

    public void setErrorDate(Date errorDate) {
        this.ErrorDate = errorDate;
    }

    @Expose
    private String StackTrace;

    public String getStackTrace() {
        return StackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.StackTrace = stackTrace;
    }

    @Expose
    private String Param1;
    @Expose
    private String Param2;
    @Expose
    private String ClientVersion;

    public String getParam1() {
        return Param1;
    }

    public void setParam1(String param1) {
        Param1 = param1;
    }

    public String getParam2() {
        return Param2;
    }

    public void setParam2(String param2) {
        Param2 = param2;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        ClientVersion = clientVersion;
    }

    public DeviceError(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is Company, UserName, ErrorDate, StackTrace, Param1, Param2, ClientVersion;
     * readFromParcel reads the same sequence, so inserting a field needs matching changes on both
     * sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString((getCompany()));
        dest.writeString((getUserName()));
        dest.writeSerializable((getErrorDate()));
        dest.writeString(getStackTrace());
        dest.writeString((getParam1()));
        dest.writeString((getParam2()));
        dest.writeString((getClientVersion()));
    }
    /**
     * Android calls createFromParcel to rebuild an error from a parcel, and newArray to size
     * arrays of them.
     */
    public static final Parcelable.Creator<DeviceError> CREATOR = new Parcelable.Creator<DeviceError>() {
        @Override
        public DeviceError createFromParcel(Parcel in) {
            return new DeviceError(in);
        }

        @Override
        public DeviceError[] newArray(int size) {
            return new DeviceError[size];
        }
    };

    public DeviceError(Parcel source){
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        setCompany(source.readString());
        setUserName(source.readString());
        // readSerializable returns Object, so the value is cast back to Date; the cast only holds
        // while a Date occupies this position on the write side.
        setErrorDate((Date)source.readSerializable());
        setStackTrace(source.readString());
        setParam1(source.readString());
        setParam2(source.readString());
        setClientVersion(source.readString());
    }


}
