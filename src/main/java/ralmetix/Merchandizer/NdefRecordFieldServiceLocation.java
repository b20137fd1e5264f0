/*
 * Carries a location's id, name, type and position as an NFC record whose payload is the record
 * itself serialized to JSON with the app's Gson. A record is built either from a LocationInfo or
 * from a Parcel, and toLocationInfo turns it back into one. Between screens it travels as a
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package ralmetix.Merchandizer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ralmetix.AndroidHelper.ITrancatable;
import ralmetix.AndroidHelper.TrancatableField;
import ralmetix.AndroidHelper.nfc.BaseNdefRecord;
import ralmetix.Merchandizer.model.LocationInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The location record of a location tag: the fields of NdefRecordFieldServiceLocationShort (same
 * record type and JSON names) plus the position the tag was written at. When the JSON does not fit
 * a small tag, the name is cut first.
 */
public class NdefRecordFieldServiceLocation extends BaseNdefRecord implements ITrancatable {

	/**
	 * 4 is the NDEF type name format for an NFC Forum external type, which goes with the
	 * domain-style RECORD_TYPE.
	 */
	public static final short TNF = 4;
	public static final String RECORD_TYPE = "gr.ralmetix.fs.loc";

	/**
	 * Copies the five fields that toLocationInfo later writes back, so a round trip through a tag
	 * keeps the id, name, type and both coordinates.
	 */
	public NdefRecordFieldServiceLocation(LocationInfo src) {
		super(TNF, RECORD_TYPE);

		locationID = src.getID();
		locationName = src.getText();
		locationType = src.getLocationTypeID();
		lat = src.getLatitude();
		lon = src.getLongitude();
	}

	@Expose @SerializedName("id")
	private UUID locationID;

		public UUID getLocationID() {
			return locationID;
		}

	@TrancatableField(Index = 0)
	@Expose @SerializedName("name")
	private String locationName;

	@Expose @SerializedName("ltid")
	private int locationType;

	/**
	 * Boxed so that a location without a position can be carried as null through JSON and the
	 * parcel.
	 */
	@Expose @SerializedName("lt")
	private Double lat;

		/**
		 * Takes a primitive and autoboxes it, so a set coordinate is never null.
		 */
		public void setLat(double lat) {
			this.lat = lat;
		}

	@Expose @SerializedName("ln")
	private Double lon;

		public void setLon(double lon) {
			this.lon = lon;
		}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The coordinates use writeSerializable rather than writeDouble so that null values
		// survive the parcel.
		dest.writeSerializable(locationID);
		dest.writeString(locationName);
		dest.writeInt(locationType);
		dest.writeSerializable(lat);
		dest.writeSerializable(lon);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
	 * the other mixes up the values.
	 */
	public NdefRecordFieldServiceLocation(Parcel source) {
		super(TNF, RECORD_TYPE);

		locationID = (UUID) source.readSerializable();
		locationName = source.readString();
		locationType = source.readInt();
		lat = (Double) source.readSerializable();
		lon = (Double) source.readSerializable();
	}

	public static final Parcelable.Creator<NdefRecordFieldServiceLocation> CREATOR = new Parcelable.Creator<NdefRecordFieldServiceLocation>() {

		@Override
		public NdefRecordFieldServiceLocation createFromParcel(Parcel source) {
			return new NdefRecordFieldServiceLocation(source);
		}

		@Override
		public NdefRecordFieldServiceLocation[] newArray(int size) {
			return new NdefRecordFieldServiceLocation[size];
		}
	};

	@Override
	public byte[] getPayload() {
		try {
			// getBytes with a charset name declares a checked exception, so it is caught here and
			// null is returned in that case.
			return GsonUtils.createGson().toJson(this).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public LocationInfo toLocationInfo() {
		LocationInfo converted = new LocationInfo();
		converted.setID(locationID);
		converted.setText(locationName);
		converted.setLocationTypeID(locationType);
		converted.setLatitude(lat);
		converted.setLongitude(lon);

		return converted;
	}
}
