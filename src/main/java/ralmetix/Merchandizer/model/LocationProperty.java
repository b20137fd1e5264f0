/*
 * Holds one name/value pair that is carried both as a Java-serialized object and through a Parcel.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A named property of a location. Stored inside LocationInfo as a Java-serialized blob, so it is
 * Serializable; parcelled with LocationInfo, so it is Parcelable.
 */
public class LocationProperty implements Serializable, Parcelable {

    /**
     * Fixed at 1 so that stored blobs stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
    @Expose
    private String value;

    /**
     * Reads name, then value, the same order writeToParcel writes them.
     */
    public LocationProperty(Parcel source) {
        name = source.readString();
        value = source.readString();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; both values may be null.
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<LocationProperty> CREATOR = new Parcelable.Creator<LocationProperty>() {

        @Override
        public LocationProperty createFromParcel(Parcel source) {
            return new LocationProperty(source);
        }

        @Override
        public LocationProperty[] newArray(int size) {
            return new LocationProperty[size];
        }
    };
}
