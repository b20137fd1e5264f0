/*
 * Status entry that extends Info<Integer> with location type ids. writeToParcel writes the Info
 * part first and then the int array, and readFromParcel reads them back in the same order.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class CustomStatus extends Info<Integer> {
    /**
     * Keep this field without an initializer: readFromParcel fills it during super construction,
     * before this class's initializers run, so an initializer would overwrite the parsed array.
     */
    @Expose
    private int[] LocationTypeIDs;

    public int[] getLocationTypeIDs() {
        return LocationTypeIDs;
    }

    public void setLocationTypeIDs( int[] locationTypeIDs) {
        LocationTypeIDs = locationTypeIDs;
    }
    public CustomStatus()
    {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(LocationTypeIDs);
    }
    /**
     * Hides Info's CREATOR, so parcels read through it come back as CustomStatus.
     */
    public static final Parcelable.Creator<CustomStatus> CREATOR = new Parcelable.Creator<CustomStatus>() {
        @Override
        public CustomStatus createFromParcel(Parcel source) {
            return new CustomStatus(source);
        }

        @Override
        public CustomStatus[] newArray(int size) {
            return new CustomStatus[size];
        }
    };

    // The Info(Parcel) constructor already calls the overridden readFromParcel
    public CustomStatus(Parcel source){
        super(source);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        LocationTypeIDs = source.createIntArray();
    }
}
