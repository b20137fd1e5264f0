/*
 * Pairs an on/off flag with a LocationInfo, for Gson through its exposed fields and for Android
 * Parcel transfer. The flag is parceled as the string "true" or "false" and parsed back. The
 * location is a nested Parcelable, so writeToParcel and readFromParcel must keep the same order.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AlertStatus implements Parcelable {

    @Expose
    private boolean AlertOn;
    @Expose
    private LocationInfo Location;


    public boolean isAlertOn() {
        return AlertOn;
    }

    public void setAlertOn(boolean alertOn) {
        AlertOn = alertOn;
    }

    public LocationInfo getLocation() {
        return Location;
    }

    public void setLocation(LocationInfo location) {
        Location = location;
    }

    public AlertStatus() {
    }

    public AlertStatus(boolean alert, LocationInfo location) {
        AlertOn = alert;
        Location = location;
    }

    public static final Parcelable.Creator<AlertStatus> CREATOR = new Parcelable.Creator<AlertStatus>() {

        @Override
        public AlertStatus createFromParcel(Parcel source) {
            return new AlertStatus(source);
        }

        @Override
        public AlertStatus[] newArray(int size) {
            return new AlertStatus[size];
        }
    };

    public AlertStatus(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as text; Boolean.parseBoolean on the reading side turns anything
        // other than "true", ignoring case, into false.
        dest.writeString(String.valueOf(this.isAlertOn()));
        dest.writeParcelable(this.getLocation(), flags);
    }

    public void readFromParcel(Parcel source) {
        this.setAlertOn(Boolean.parseBoolean(source.readString()));
        // LocationInfo's class loader is needed to unmarshal the nested Parcelable.
        this.setLocation((LocationInfo) source.readParcelable(LocationInfo.class.getClassLoader()));
    }
}
