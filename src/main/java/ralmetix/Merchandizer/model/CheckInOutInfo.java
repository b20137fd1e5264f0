/*
 * Records one check-in or check-out event with its route, location, date and tag code. Gson reads
 * the @Expose fields, and the object moves between Android components as a Parcelable.
 * writeToParcel and readFromParcel handle the six values in one shared order, and the boolean flag
 * travels as text.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class CheckInOutInfo implements Parcelable {
    @Expose
    private UUID ID;

    public UUID getID() {
        return ID;
    }

    public void setID(UUID ID) {
        this.ID = ID;
    }

    @Expose
    private UUID RouteID;

    @Expose
    private UUID LocationID;

    public UUID getLocationID() {
        return LocationID;
    }

    public void setLocationID(UUID locationID) {
        LocationID = locationID;
    }

    public UUID getRouteID() {
        return RouteID;
    }

    public void setRouteID(UUID routeID) {
        RouteID = routeID;
    }

    @Expose
    private Date CheckDate;

    public Date getCheckDate() {
        return CheckDate;
    }

    public void setCheckDate(Date checkDate) {
        CheckDate = checkDate;
    }

    /**
     * Primitive, so it is false unless it is set.
     */
    @Expose
    private boolean IsCheckIn;

    public boolean getIsCheckIn() {
        return IsCheckIn;
    }

    public void setIsCheckIn(boolean isCheckIn) {
        IsCheckIn = isCheckIn;
    }

    @Expose
    private String TagCode;

    public String getTagCode() {
        return TagCode;
    }

    public void setTagCode(String tagCode) {
        TagCode = tagCode;
    }

    public CheckInOutInfo() {
    }

    /**
     * ID is not a parameter, so it stays null here; writeSerializable still parcels that null, and
     * readSerializable returns it as null.
     */
    public CheckInOutInfo(UUID routeID, UUID locationID, Date checkDate, boolean isCheckIn, String tagCode) {
        RouteID = routeID;
        LocationID = locationID;
        CheckDate = checkDate;
        IsCheckIn = isCheckIn;
        TagCode = tagCode;
    }

    public CheckInOutInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CheckInOutInfo> CREATOR = new Creator<CheckInOutInfo>() {
        @Override
        public CheckInOutInfo createFromParcel(Parcel source) {
            return new CheckInOutInfo(source);
        }

        @Override
        public CheckInOutInfo[] newArray(int i) {
            return new CheckInOutInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.getID());
        dest.writeSerializable(this.getRouteID());
        dest.writeSerializable(this.getLocationID());
        dest.writeSerializable(this.getCheckDate());
        // The flag is sent as the text "true" or "false", which readFromParcel parses back.
        dest.writeString(String.valueOf(this.getIsCheckIn()));
        dest.writeString(this.getTagCode());
    }

    public void readFromParcel(Parcel source) {
        this.setID((UUID) source.readSerializable());
        this.setRouteID((UUID) source.readSerializable());
        this.setLocationID((UUID) source.readSerializable());
        this.setCheckDate((Date) source.readSerializable());
        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other text,
        // including null, reads back as false.
        this.setIsCheckIn(Boolean.parseBoolean(source.readString()));
        this.setTagCode(source.readString());
    }
}
