/*
 * Bundles the text criteria of a location search (name, address, contact, phone, location code and
 * tag code) so they can be passed between Android components as a Parcelable. writeToParcel and
 * readFromParcel move the six strings in the same fixed order. Any criterion may be null, since
 * writeString and readString carry null.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationSearchInfo  implements Parcelable{
	private String locationName;
	private String locationAddress;
	private String locationContact;
	private String locationPhone;
	private String locationCode;
	private String tagCode;
	/**
	 * Not written to the Parcel, so an object rebuilt from a Parcel has fillAssets false.
	 */
	private boolean fillAssets;	
	public boolean isFillAssets() {
		return fillAssets;
	}

	public void setFillAssets(boolean fillAssets) {
		this.fillAssets = fillAssets;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getLocationContact() {
		return locationContact;
	}

	public void setLocationContact(String locationContact) {
		this.locationContact = locationContact;
	}

	public String getLocationPhone() {
		return locationPhone;
	}

	public void setLocationPhone(String locationPhone) {
		this.locationPhone = locationPhone;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}



	public LocationSearchInfo () {}
	
	/**
	 * Used by CREATOR; expects a Parcel laid out by writeToParcel.
	 */
	public LocationSearchInfo (Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getLocationName());
		dest.writeString(getLocationAddress());
		dest.writeString(getLocationContact());
		dest.writeString(getLocationPhone());
		dest.writeString(getLocationCode());
		dest.writeString(getTagCode());
	}
	
	/**
	 * The order must match writeToParcel exactly, because the Parcel holds only values.
	 */
	public void readFromParcel(Parcel source) {
		this.setLocationName(source.readString());
		this.setLocationAddress(source.readString());
		this.setLocationContact(source.readString());
	    this.setLocationPhone(source.readString());
	    this.setLocationCode(source.readString());
	    this.setTagCode(source.readString());	    
	}
	
	
	 
	/**
	 * Lets Android recreate search criteria, singly or as arrays, from a Parcel.
	 */
	public static final Parcelable.Creator<LocationSearchInfo> CREATOR = new Parcelable.Creator<LocationSearchInfo>() {
        public LocationSearchInfo createFromParcel(Parcel in) {
            return new LocationSearchInfo(in);
        }
 
        public LocationSearchInfo[] newArray(int size) {
            return new LocationSearchInfo[size];
        }
    };	
}
