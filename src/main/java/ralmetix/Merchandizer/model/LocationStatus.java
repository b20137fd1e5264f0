/*
 * Stores a status, given by its number and name and optionally tied to a location type, as an
 * ORMLite table row and as a Parcelable. LocationTypeID uses -1 to mean no location type. Both the
 * constructor and setLocationTypeID leave it unchanged when given null. The Parcel carries the
 * three ints and the name in a fixed order, which readFromParcel follows.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LocationStatus  implements Parcelable {
	/**
	 * Generated by the database when the row is inserted, so it is 0 until the row has been saved.
	 */
	@DatabaseField(generatedId=true)
	private int LocationStatusID;
	@DatabaseField
	private int StatusID;
	@DatabaseField
	private String StatusName;
	/**
	 * -1 stands for no location type, and it stays -1 when a null type is passed in.
	 */
	@DatabaseField
	private int LocationTypeID=-1;
	public LocationStatus(){}
	public LocationStatus (int statusID, String statusName, Integer locationTypeID) {
		this.StatusID=statusID;
		this.StatusName=statusName;
		if (locationTypeID!=null) {
			this.LocationTypeID=locationTypeID.intValue();
		}
	}
	public LocationStatus (Parcel source) {
		readFromParcel(source);
	}

	public int getLocationStatusID() {
		return LocationStatusID;
	}

	public void setLocationStatusID(int locationStatusID) {
		LocationStatusID = locationStatusID;
	}

	public int getStatusID() {
		return StatusID;
	}

	public void setStatusID(int statusID) {
		StatusID = statusID;
	}

	public String getStatusName() {
		return StatusName;
	}

	public void setStatusName(String statusName) {
		StatusName = statusName;
	}

	/**
	 * Always returns a non-null Integer, which is -1 when no type was set.
	 */
	public Integer getLocationTypeID() {
		return LocationTypeID;
	}

	public void setLocationTypeID(Integer locationTypeID) {
		if (locationTypeID!=null) {
			this.LocationTypeID=locationTypeID.intValue();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getLocationStatusID());
		dest.writeInt(getStatusID());
		dest.writeString(getStatusName());
		dest.writeInt(getLocationTypeID());
	}
	
	public void readFromParcel(Parcel source) {
		this.setLocationStatusID(source.readInt());
		this.setStatusID(source.readInt());
		this.setStatusName(source.readString());
		// The int read here is boxed and never null, so the parcelled value is always restored,
		// including -1.
		this.setLocationTypeID(source.readInt());
	}
	 
	public static final Parcelable.Creator<LocationStatus> CREATOR = new Parcelable.Creator<LocationStatus>() {
        public LocationStatus createFromParcel(Parcel in) {
            return new LocationStatus(in);
        }
 
        public LocationStatus[] newArray(int size) {
            return new LocationStatus[size];
        }
    };
}
