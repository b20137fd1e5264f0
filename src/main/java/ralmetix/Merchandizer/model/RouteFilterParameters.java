/*
 * Holds the criteria for fetching routes and can be passed through a Parcel as the extra of a
 * fragment or intent.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

/**
 * Filter for fetching routes: a name, a date range and the employee. Parcelable so it can travel in
 * fragment arguments.
 */
public class RouteFilterParameters implements Parcelable {

    private String name;
    /**
     * Either date may be null, which writeSerializable and readSerializable carry through the
     * parcel.
     */
    private Date dateFrom;
    private Date dateTill;
    private UUID userId;

    public RouteFilterParameters(String name, Date dateFrom, Date dateTill, UUID userId) {
        this.name = name;
        this.dateFrom = dateFrom;
        this.dateTill = dateTill;
        this.userId = userId;
    }

    /**
     * Reads name, dateFrom, dateTill, userId, the order writeToParcel writes them; the casts fail
     * if the orders differ.
     */
    public RouteFilterParameters(Parcel source) {
        name = source.readString();
        dateFrom = (Date) source.readSerializable();
        dateTill = (Date) source.readSerializable();
        userId = (UUID) source.readSerializable();
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTill() {
        return dateTill;
    }

    public UUID getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Date and UUID are written as Serializable, which keeps null values and needs no
        // conversion to long or String.
        dest.writeSerializable(dateFrom);
        dest.writeSerializable(dateTill);
        dest.writeSerializable(userId);
    }

    public static final Parcelable.Creator<RouteFilterParameters> CREATOR = new Parcelable.Creator<RouteFilterParameters>() {

        @Override
        public RouteFilterParameters createFromParcel(Parcel source) {
            return new RouteFilterParameters(source);
        }

        @Override
        public RouteFilterParameters[] newArray(int size) {
            return new RouteFilterParameters[size];
        }
    };
}
