/*
 * Asset description carried both as a custom NDEF record and as a Parcelable. Its data can come
 * from an AssetInfo (constructor), from a Parcel (readFromParcel, used by CREATOR) or from Gson.
 * It leaves as UTF-8 JSON through getPayload, or as an AssetInfo through toAssetInfo. Latitude,
 * longitude and accuracy are held as strings, so toAssetInfo parses them back into numbers.
 * Fifteen fields carry TrancatableField indexes 0 to 14; the three ID fields carry none.
 */
package ralmetix.Merchandizer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ralmetix.AndroidHelper.ITrancatable;
import ralmetix.AndroidHelper.TrancatableField;
import ralmetix.AndroidHelper.nfc.BaseNdefRecord;
import ralmetix.Merchandizer.model.AssetInfo;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.util.Date;
import java.util.UUID;

public class NdefRecordFieldServiceAsset extends BaseNdefRecord implements ITrancatable {

	/**
	 * 4 is the NDEF external-type TNF; every constructor passes it to the base class with
	 * RECORD_TYPE.
	 */
	public static final short TNF = 4;	
	public static final String RECORD_TYPE = "gr.ralmetix.fs.asset";
	
	/**
	 * Coordinates are stored as text. When set from an AssetInfo they are String.valueOf of its
	 * numbers, and toAssetInfo parses them back with Double.valueOf.
	 */
	public String getLat() {
		return Lat;
	}

	public void setLat(String lat) {
		Lat = lat;
	}

	public String getLong() {
		return Long;
	}

	public void setLong(String l) {
		Long = l;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(String accuracy) {
		Accuracy = accuracy;
	}
	
	public NdefRecordFieldServiceAsset() {
		super(TNF, RECORD_TYPE);
	}
	
	/**
	 * Used by CREATOR: the super call comes first, then the fields are read in writeToParcel's
	 * order.
	 */
	public NdefRecordFieldServiceAsset(Parcel source) {
		super(TNF, RECORD_TYPE);
		
		readFromParcel(source);
	}	
	
	/**
	 * A null source leaves every field at null. Accuracy and Version are not copied, so they stay
	 * null until they are set or read from a Parcel or JSON.
	 */
	public NdefRecordFieldServiceAsset(AssetInfo src) {
		super(TNF, RECORD_TYPE);
		
		if (src != null) {
			setAssetID(src.getID());
			setCode(src.getCode());
			setManufacturer(src.getManufacturer());
			setBrand(src.getBrand());
			setModel(src.getModel());
			setCategory(src.getCategory());
			setDescription(src.getDescription());
			setSerialNumber(src.getSerialNumber());
			setBarCode(src.getBarCode());
			setAssetTypeID(src.getAssetTypeID());
			setAssetTypeName(src.getAssetTypeName());
			setLocationID(src.getLocationID());
			setLocationName(src.getLocationName());
			setLastAssignDate(src.getLastAssignDate());
			setLat(String.valueOf(src.getLat()));
			setLong(String.valueOf(src.getLng()));
		}
	}
		
	@TrancatableField(Index = 0)
	@Expose @SerializedName("bCode")
	private String BarCode;
		public String getBarCode() {
			return BarCode;
		}
		public void setBarCode(String barCode) {
			this.BarCode = barCode;
		}
		
	/**
	 * The date is written to JSON in whatever date format the Gson built by GsonUtils uses.
	 */
	@Expose @SerializedName("asDate")
	@TrancatableField(Index = 1)	
	private Date LastAssignDate;
		public Date getLastAssignDate() {
			return LastAssignDate;
		}
		public void setLastAssignDate(Date lastAssignDate) {
			LastAssignDate = lastAssignDate;
		}	
		
	/**
	 * Holds the text form of a float. toAssetInfo parses it with Float.valueOf before the
	 * coordinates, so a non-numeric value here also stops Lat and Lng from being copied.
	 */
	@Expose @SerializedName("acc")
	@TrancatableField(Index = 2)	
	private String Accuracy;
		
	@Expose @SerializedName("ln")
	@TrancatableField(Index = 3)	
	private String Long;
		
	@Expose @SerializedName("lt")
	@TrancatableField(Index = 4)	
	private String Lat;
		
	@Expose @SerializedName("locName")
	@TrancatableField(Index = 5)	
	private String LocationName;
		public String getLocationName() {
			return LocationName;
		}
		public void setLocationName(String locationName) {
			LocationName = locationName;
		}
		
	@Expose @SerializedName("descr")
	@TrancatableField(Index = 6)	
	private String Description;
		public String getDescription() {
			return Description;
		}
		public void setDescription(String description) {
			Description = description;
		}
		
	@Expose @SerializedName("atName")
	@TrancatableField(Index = 7)	
	private String AssetTypeName;
		public String getAssetTypeName() {
			return AssetTypeName;
		}
		public void setAssetTypeName(String assetTypeName) {
			AssetTypeName = assetTypeName;
		}
		
	@Expose @SerializedName("model")
	@TrancatableField(Index = 8)	
	private String Model;
		public String getModel() {
			return Model;
		}
		public void setModel(String model) {
			Model = model;
		}
		
	@Expose @SerializedName("brand")
	@TrancatableField(Index = 9)	
	private String Brand;
		public String getBrand() {
			return Brand;
		}
		public void setBrand(String brand) {
			Brand = brand;
		}
		
	@Expose @SerializedName("man")
	@TrancatableField(Index = 10)	
	private String Manufacturer;
		public String getManufacturer() {
			return Manufacturer;
		}
		public void setManufacturer(String manufacturer) {
			Manufacturer = manufacturer;
		}
		
	@Expose @SerializedName("cat")
	@TrancatableField(Index = 11)	
	private String Category;
		public String getCategory() {
			return Category;
		}
		public void setCategory(String category) {
			Category = category;
		}
		
	@Expose @SerializedName("ver")
	@TrancatableField(Index = 12)	
	private String Version;
		
	@Expose @SerializedName("code")
	@TrancatableField(Index = 13)	
	private String Code;
		public String getCode() {
			return Code;
		}
		public void setCode(String code) {
			Code = code;
		}
		
	@Expose @SerializedName("serial")
	@TrancatableField(Index = 14)	
	private String SerialNumber;
		public String getSerialNumber() {
			return SerialNumber;
		}
		public void setSerialNumber(String serialNumber) {
			SerialNumber = serialNumber;
		}		
		
	@Expose @SerializedName("aID")
	private UUID AssetID;
		public UUID getAssetID() {
			return AssetID;
		}
		public void setAssetID(UUID assetID) {
			AssetID = assetID;
		}
		
	@Expose @SerializedName("atID")
	private Integer AssetTypeID;
		public Integer getAssetTypeID() {
			return AssetTypeID;
		}
		public void setAssetTypeID(Integer assetTypeID) {
			AssetTypeID = assetTypeID;
		}
	
	@Expose @SerializedName("locID")
	private UUID LocationID;
		public UUID getLocationID() {
			return LocationID;
		}
		public void setLocationID(UUID locationID) {
			LocationID = locationID;
		}
		
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Eighteen values are written. readFromParcel reads them in exactly this order and with
		// these types, so any change here must be mirrored there, or later values land in the
		// wrong fields. Integer, UUID and Date go through writeSerializable, which also carries
		// null.
		dest.writeSerializable(getAssetID());
		dest.writeString(getCode());
		dest.writeString(getManufacturer());
		dest.writeString(getBrand());
		dest.writeString(getModel());
		dest.writeString(getCategory());
		dest.writeString(getDescription());
		dest.writeString(getSerialNumber());
		dest.writeString(getBarCode());
		dest.writeSerializable(getAssetTypeID());
		dest.writeString(getAssetTypeName());
		dest.writeSerializable(getLocationID());
		dest.writeString(getLocationName());	
		dest.writeSerializable(getLastAssignDate());
		dest.writeString(getLat());
		dest.writeString(getLong());
		dest.writeString(getAccuracy());
		dest.writeString(getVersion());
	}
	
	public void readFromParcel(Parcel source) {
		// The casts assume the writeToParcel layout. A Parcel written any other way fails here
		// with ClassCastException or reads shifted values.
		setAssetID((UUID) source.readSerializable());
		setCode(source.readString());
		setManufacturer(source.readString());
		setBrand(source.readString());
		setModel(source.readString());
		setCategory(source.readString());
		setDescription(source.readString());
		setSerialNumber(source.readString());
		setBarCode(source.readString());
		setAssetTypeID((Integer) source.readSerializable());
		setAssetTypeName(source.readString());
		setLocationID((UUID) source.readSerializable());
		setLocationName(source.readString());		
		setLastAssignDate((Date) source.readSerializable());
		setLat(source.readString());
		setLong(source.readString());
		setAccuracy(source.readString());
		setVersion(source.readString());
	}
	
	/**
	 * CREATOR delegates to the Parcel constructor, so the reading logic lives only in
	 * readFromParcel.
	 */
	public static final Parcelable.Creator<NdefRecordFieldServiceAsset> CREATOR  = new Parcelable.Creator<NdefRecordFieldServiceAsset>() {

		@Override
		public NdefRecordFieldServiceAsset createFromParcel(Parcel source) {			
			return new NdefRecordFieldServiceAsset(source);
		}

		@Override
		public NdefRecordFieldServiceAsset[] newArray(int size) {
			return new NdefRecordFieldServiceAsset[size];
		}
	};	

	@Override
	public byte[] getPayload() {
		// Any failure during serialisation or encoding is printed, and null is returned instead of
		// a payload.
		String jsonSkeleton = "";
		byte[] convertedInstance = null;
		
		try {
			jsonSkeleton = GsonUtils.createGson().toJson(this);		
			convertedInstance = jsonSkeleton.getBytes("UTF-8");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertedInstance;
	}			
	
	/**
	 * Builds a fresh AssetInfo, copying only strings that are non-empty and objects that are
	 * non-null, so absent values keep whatever AssetInfo starts with. The ID is copied even when
	 * it is null.
	 */
	public AssetInfo toAssetInfo() {
		AssetInfo asset = null;
		
		try {
			asset = new AssetInfo();
			asset.setID(getAssetID());
			if (!TextUtils.isEmpty(getCode()))
				asset.setCode(getCode());
			if (!TextUtils.isEmpty(getManufacturer()))
				asset.setManufacturer(getManufacturer());
			if (!TextUtils.isEmpty(getBrand()))
				asset.setBrand(getBrand());
			if (!TextUtils.isEmpty(getModel()))
				asset.setModel(getModel());
			if (!TextUtils.isEmpty(getCategory()))
				asset.setCategory(getCategory());
			if (!TextUtils.isEmpty(getDescription()))
				asset.setDescription(getDescription());
			if (!TextUtils.isEmpty(getSerialNumber()))
				asset.setSerialNumber(getSerialNumber());
			if (!TextUtils.isEmpty(getBarCode()))
				asset.setBarCode(getBarCode());
			if (getAssetTypeID() != null)
				asset.setAssetTypeID(getAssetTypeID());
			if (!TextUtils.isEmpty(getLocationName()))
				asset.setLocationName(getLocationName());
			if (getLocationID() != null)
				asset.setLocationID(getLocationID());
			if (!TextUtils.isEmpty(getLocationName()))
				asset.setLocationName(getLocationName());
			if (getLastAssignDate() != null)
				asset.setLastAssignDate(getLastAssignDate());
			// The text numbers are parsed here; for example, Lat "37.98" becomes 37.98. Text that
			// is not a number throws NumberFormatException, which the catch below absorbs. The
			// partly filled AssetInfo is still returned, missing the failing field and every field
			// after it, such as AssetTypeName.
			if (getAccuracy() != null)
				asset.setAccuracy(Float.valueOf(getAccuracy()));
			if (getLat() != null)
				asset.setLat(Double.valueOf(getLat()));
			if (getLong() != null)
				asset.setLng(Double.valueOf(getLong()));	
			if (getAssetTypeName() != null)
				asset.setAssetTypeName(getAssetTypeName());	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return asset;
	}

}
