/*
 * Short form of a location as a custom NDEF record: an ID, a name and a location type ID. It is
 * built from a LocationInfo or a Parcel and serialised to UTF-8 JSON by getPayload. toLocationInfo
 * turns it back into a new LocationInfo.
 */
package ralmetix.Merchandizer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ralmetix.AndroidHelper.nfc.BaseNdefRecord;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class NdefRecordFieldServiceLocationShort extends BaseNdefRecord {

	public static final short TNF = 4;	
	public static final String RECORD_TYPE = "gr.ralmetix.fs.loc";
	
	public NdefRecordFieldServiceLocationShort() {
		super(TNF, RECORD_TYPE);
	}
	
	/**
	 * The source must be non-null; its text becomes the location name and its type ID becomes the
	 * location type.
	 */
	public NdefRecordFieldServiceLocationShort(LocationInfo src) {
		super(TNF, RECORD_TYPE);
		
		setLocationID(src.getID());
		setLocationName(src.getText());
		setLocationType(src.getLocationTypeID());
	}
	
	@Expose @SerializedName("id")
	private UUID locationID;

		public UUID getLocationID() {
			return locationID;
		}

		public void setLocationID(UUID locationID) {
			this.locationID = locationID;
		}		
		
	@Expose @SerializedName("name")
	private String locationName;

		public String getLocationName() {
			return locationName;
		}

		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}
		
	/**
	 * A primitive int, so a record whose JSON lacks "ltid" keeps 0, and writeToParcel always
	 * writes a value.
	 */
	@Expose @SerializedName("ltid")
	private int locationType;

		public int getLocationType() {
			return locationType;
		}

		public void setLocationType(int locationType) {
			this.locationType = locationType;
		}
		
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order and types must match readFromParcel: a serializable UUID, a string, then an int.
		dest.writeSerializable(getLocationID());
		dest.writeString(getLocationName());
		dest.writeInt(getLocationType());
	}
	
	public NdefRecordFieldServiceLocationShort(Parcel source) {
		super(TNF, RECORD_TYPE);
		
		readFromParcel(source);
	}
	
	public void readFromParcel(Parcel source) {
		setLocationID((UUID) source.readSerializable());
		setLocationName(source.readString());
		setLocationType(source.readInt());		
	}	
	
	public static final Parcelable.Creator<NdefRecordFieldServiceLocationShort> CREATOR  = new Parcelable.Creator<NdefRecordFieldServiceLocationShort>() {

		@Override
		public NdefRecordFieldServiceLocationShort createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, so readFromParcel is the only reading path.
			return new NdefRecordFieldServiceLocationShort(source);
		}

		@Override
		public NdefRecordFieldServiceLocationShort[] newArray(int size) {
			return new NdefRecordFieldServiceLocationShort[size];
		}
	};		

	@Override
	public byte[] getPayload() {
		// Every Java runtime must support UTF-8, so the catch that leaves the result null is not
		// expected to run.
		String jsonSkeleton = GsonUtils.createGson().toJson(this);
		
		byte[] convertedInstance = null;
		
		try {
			convertedInstance = jsonSkeleton.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
				
		return convertedInstance;
	}
	
	public LocationInfo toLocationInfo() {
		// Returns a new object on each call; changes to it do not affect this record.
		LocationInfo converted = new LocationInfo();
		converted.setID(getLocationID());
		converted.setText(getLocationName());
		converted.setLocationTypeID(getLocationType());
		
		return converted;
	}
}
