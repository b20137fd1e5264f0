/*
 * Holds one location record that ORMLite stores in the Location table, that Gson maps through its
 * @Expose fields, and that Android passes between components as a Parcelable. The no-argument
 * constructor serves ORMLite and Gson. The field constructor builds a record from known values,
 * and the Parcel constructor rebuilds one by calling readFromParcel. writeToParcel and
 * readFromParcel must handle the same values in the same order, because a Parcel carries no field
 * names. Address and Client are foreign rows that ORMLite loads in full when the record is read,
 * while Properties is kept as one serialized column.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "Location")
public class LocationInfo  extends HasTask implements Parcelable, Serializable, HasChecksum{
	/**
	 * The display name, kept in the Name column rather than one named after the field.
	 */
	@Expose
	@DatabaseField(columnName="Name")
	private String Text;
	/**
	 * Stored as an AddressID key; foreignAutoRefresh makes ORMLite load the full Address row
	 * whenever this record is read.
	 */
	@Expose
	@DatabaseField(columnName="AddressID",foreign=true,foreignAutoRefresh=true)
	private Address Address;	
	/**
	 * Primary key of the Location table, returned by the overriding getID below.
	 */
	@Expose
	@DatabaseField(id=true,unique=true)
	private UUID ID;	
	@Expose
	@DatabaseField
	private String Checksum;
	
	/**
	 * Public, unlike the other fields; stored as a ClientID key and loaded in full on read, the
	 * same way as Address.
	 */
	@Expose
	@DatabaseField(columnName="ClientID",foreign=true,foreignAutoRefresh=true)
	public Client Client;
	
	@Expose
	@DatabaseField
	private int LocationTypeID;
	@Expose
	@DatabaseField
	private String LocationTypeTitle;
	/**
	 * Boxed so that a missing coordinate can stay null; stored in the Latitude column, as Lng is
	 * in Longitude.
	 */
	@Expose
	@DatabaseField(columnName="Latitude")
	private Double Lat;
	@Expose
	@DatabaseField(columnName="Longitude")
	private Double Lng;
	@Expose
	@DatabaseField
	private String TimeZoneOlsonID;
	@Expose
	@DatabaseField
	private String ContactName;
	@Expose
	private int tagType;
	@Expose
	@DatabaseField
	private String TagCode;
	@Expose
	@DatabaseField
	private String Code;
	@Expose
	@DatabaseField
	private String Phones;
	@Expose
	@DatabaseField
	private String Comments;
	@Expose
	@DatabaseField
	private boolean IsSynchronized;
	@Expose
	@DatabaseField
	private Integer CustomStatusID;
	/**
	 * The whole array is saved as one Java-serialized value in a single column, so
	 * LocationProperty must be Serializable for a save to succeed.
	 */
	@Expose
	@DatabaseField(dataType = DataType.SERIALIZABLE,format="UTF-8")
	private LocationProperty[] Properties;
	@Expose
	@DatabaseField
	private boolean HasSubLocations;
	@Expose
	private Info<UUID> ParentLocation;
	@Expose
	@DatabaseField
	private boolean HasAlert;
	@Expose
	@DatabaseField
	private boolean HasAssets;
	@Expose
	private AssetInfo[] Assets;
	@Expose
	private Float accuracy;
	public LocationInfo () {}
	
	
	
	public AssetInfo[] getAssets() {
		return Assets;
	}

	public void setAssets(AssetInfo[] assets) {
		Assets = assets;
	}

	@Override
	public UUID getID() {
		return ID;
	}

	public void setID(UUID iD) {
		this.ID = iD;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public int getLocationTypeID() {
		return LocationTypeID;
	}

	public void setLocationTypeID(int locationTypeID) {
		LocationTypeID = locationTypeID;
	}

	public String getLocationTypeTitle() {
		return LocationTypeTitle;
	}

	public void setLocationTypeTitle(String locationTypeTitle) {
		LocationTypeTitle = locationTypeTitle;
	}

	public Double getLatitude() {
		return Lat;
	}

	public void setLatitude(Double lat) {
		this.Lat = lat;
	}

	public Double getLongitude() {
		return Lng;
	}

	public void setLongitude(Double lng) {
		this.Lng = lng;
	}

	public Address getAddress() {
		return Address;
	}

	public void setAddress(Address address) {
		Address = address;
	}

	public String getContactName() {
		return ContactName;
	}

	public void setContactName(String contactName) {
		ContactName = contactName;
	}

	public  String getTagCode() {
		return TagCode;
	}

	public void setTagCode(String tagCode) {
		TagCode = tagCode;
	}

	public String getPhones() {
		return Phones;
	}

	public void setPhones(String phones) {
		Phones = phones;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public  boolean getIsSynchronized() {
		return IsSynchronized;
	}

	public void setIsSynchronized(boolean isSynchronized) {
		this.IsSynchronized = isSynchronized;
	}
		
	public Integer getCustomStatusID() {
		return CustomStatusID;
	}

	public void setCustomStatusID(Integer customStatusID) {
		CustomStatusID = customStatusID;
	}

	public LocationProperty[] getProperties() {
		return Properties;
	}

	public void setProperties(LocationProperty[] properties) {
		Properties = properties;
	}

	public  boolean getHasSubLocations() {
		return HasSubLocations;
	}

	public void setHasSubLocations(boolean hasSubLocations) {
		HasSubLocations = hasSubLocations;
	}

	public Info<UUID> getParentLocation() {
		return ParentLocation;
	}

	public void setParentLocation(Info<UUID> parentLocation) {
		ParentLocation = parentLocation;
	}
	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public boolean hasAlert() {
		return HasAlert;
	}

	public void setHasAlert(boolean hasAlert) {
		HasAlert = hasAlert;
	}

	public boolean hasAssets() {
		return HasAssets;
	}

	public void setHasAssets(boolean hasAssets) {
		HasAssets = hasAssets;
	}

	@Override
	public  String getChecksum() {
		return Checksum;
	}

	@Override
	public void setChecksum(String checksum) {
		Checksum = checksum;		
	}
	public String getTimeZoneOlsonID() {
		return TimeZoneOlsonID;
	}

	public void setTimeZoneOlsonID(String timeZoneOlsonID) {
		TimeZoneOlsonID = timeZoneOlsonID;
	}
	
	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}
	
	public Client getClient() {
		return Client;
	}

	public void setClient(Client client) {
		this.Client = client;
	}

	/**
	 * Fills the identity, type, position and contact fields; every other field keeps its Java
	 * default of null, 0 or false until a setter is called.
	 */
	public LocationInfo (UUID locationID,  
						 String locationName, 
						 int locationTypeId, 
						 String locationTypeName,
						 Double lat, 
						 Double lon, 
						 Address address, 
						 String contactName, 
						 String tagCode, 
						 boolean synched
						) {
		this.ID = locationID;
		this.Text = locationName;
		this.LocationTypeID = locationTypeId;
		this.LocationTypeTitle = locationTypeName;
		this.Lat = lat;
		this.Lng = lon;
		this.Address = address;		
		this.ContactName = contactName;
		this.TagCode = tagCode;
		this.IsSynchronized = synched;
	}
	
	/**
	 * Used by CREATOR; expects a Parcel laid out by writeToParcel.
	 */
	public LocationInfo (Parcel source) {
		readFromParcel(source);
	}
	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values that may be null, such as ID, Latitude, CustomStatusID and accuracy, go through
		// writeSerializable so that null survives the trip; writeInt is used only for the
		// primitive LocationTypeID.
		dest.writeSerializable(getID());
		dest.writeString(getText());
		dest.writeInt(getLocationTypeID());
		dest.writeString(getLocationTypeTitle());
		dest.writeSerializable(getLatitude());
		dest.writeSerializable(getLongitude());
		dest.writeParcelable(getAddress(), flags);
		dest.writeString(getContactName());
		dest.writeString(getTagCode());
		dest.writeString(getPhones());
		dest.writeString(getComments());
		// Booleans are written as the strings "true" or "false" and read back with
		// Boolean.parseBoolean, which turns anything else, including null, into false.
		dest.writeString(String.valueOf(getIsSynchronized()));
		// A null array is written so that readParcelableArray gives null again, which leaves
		// Properties unset on read.
		dest.writeParcelableArray(getProperties(), flags);
		dest.writeSerializable(getCustomStatusID());
		dest.writeString(String.valueOf(getHasSubLocations()));
		dest.writeParcelable(getParentLocation(),flags);
		dest.writeString(getCode());
		dest.writeString(String.valueOf(hasAlert()));
		dest.writeString(String.valueOf(hasAssets()));
		dest.writeString(getChecksum());
		dest.writeString(getTimeZoneOlsonID());
		dest.writeSerializable(accuracy);
		dest.writeParcelable(getClient(), flags);
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them; adding or moving a value on one
	 * side only shifts every later read onto the wrong field.
	 */
	public void readFromParcel(Parcel source) {
		this.setID((UUID) source.readSerializable());
		this.setText(source.readString());
		this.setLocationTypeID(source.readInt());
		this.setLocationTypeTitle(source.readString());
		this.setLatitude((Double) source.readSerializable());
	    this.setLongitude((Double) source.readSerializable());	    
	    this.setAddress((Address )source.readParcelable(Address.class.getClassLoader()));
	    this.setContactName(source.readString());
	    this.setTagCode(source.readString());
	    this.setPhones(source.readString());
	    this.setComments(source.readString());
	    this.setIsSynchronized(Boolean.parseBoolean(source.readString()));
	    // readParcelableArray returns a Parcelable[], which cannot be cast to LocationProperty[],
	    // so the elements are copied into a new array of the right type. For example, three
	    // parcelled properties give a LocationProperty[3] holding the same three objects.
	    Parcelable[] temp=source.readParcelableArray(LocationProperty.class.getClassLoader());
	    if (temp!=null) {
	    	this.Properties=new LocationProperty[temp.length];
	    	System.arraycopy(temp, 0, Properties, 0, Properties.length);
	    }
	    this.setCustomStatusID((Integer)source.readSerializable());
	    this.setHasSubLocations(Boolean.parseBoolean(source.readString()));
	    this.setParentLocation((Info<UUID>)source.readParcelable(Info.class.getClassLoader()));
	    this.setCode(source.readString());
	    this.setHasAlert(Boolean.parseBoolean(source.readString()));
	    this.setHasAssets(Boolean.parseBoolean(source.readString()));
	    this.setChecksum(source.readString());
	    this.setTimeZoneOlsonID(source.readString());
	    this.setAccuracy((Float)source.readSerializable());
	    this.setClient((Client)source.readParcelable(Client.class.getClassLoader()));
	}
	
	
	 
	/**
	 * Lets Android rebuild single LocationInfo objects and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }
 
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
	
}
