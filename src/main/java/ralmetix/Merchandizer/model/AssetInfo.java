/*
 * Holds one asset record that is stored as an ORMLite table row, read and written as JSON through
 * Gson's @Expose fields, and passed between Android components as a Parcelable. Most fields are
 * both database columns and exposed JSON properties, but RouteID, tagType, lat, lng and accuracy
 * carry only @Expose, so they have no column. On the Parcel path the sender calls writeToParcel,
 * and the receiver goes through CREATOR, the Parcel constructor and readFromParcel. The two
 * methods must keep the same field order, because a Parcel is read back strictly in sequence.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * No table name is given, so ORMLite derives it from the class name, and it builds the rows it
 * reads back through the no-argument constructor.
 */
@DatabaseTable
public class AssetInfo implements Parcelable, HasChecksum {

    /**
     * id = true makes this the primary key that ORMLite uses for lookups, updates and deletes by
     * id; it is also the first value written to the Parcel.
     */
    @DatabaseField(id = true, unique = true)
    @Expose
    private UUID ID;

    @DatabaseField
    @Expose
    private String Code;

    @DatabaseField
    @Expose
    private String Manufacturer;

    @DatabaseField
    @Expose
    private String Brand;

    @DatabaseField
    @Expose
    private String Model;

    @DatabaseField
    @Expose
    private String Category;

    @DatabaseField
    @Expose
    private String Description;

    @DatabaseField
    @Expose
    private String SerialNumber;

    @DatabaseField
    @Expose
    private String BarCode;

    /**
     * Kept as a nullable Integer so that a missing type survives storage and parceling; only the
     * getter maps null to -1.
     */
    @DatabaseField
    @Expose
    private Integer AssetTypeID;

    @DatabaseField
    @Expose
    private String AssetTypeName;

    @DatabaseField
    @Expose
    private String Comments;

    @DatabaseField
    @Expose
    private String TagCode;

    @DatabaseField
    @Expose
    private UUID LocationID;

    @DatabaseField
    @Expose
    private String LocationName;

    @DatabaseField
    @Expose
    private Date LastAssignDate;

    /**
     * Not a column, so this value is lost on a database round trip, but it still travels in JSON
     * and in the Parcel.
     */
    @Expose
    private UUID RouteID;

    @DatabaseField
    @Expose
    private Double AverageNumber;

    @DatabaseField
    @Expose
    private Double ConsumptionNumber;

    @DatabaseField
    @Expose
    private Double PreviousMeasureNumber;

    @DatabaseField
    @Expose
    private Double PreviousConsumptionNumber;

    /**
     * Stored as text rather than a Date, so its format is whatever the string holds; both
     * getLastMeasurmentDate and getLastMeasureMentDate read this one field.
     */
    @DatabaseField
    @Expose
    private String LastMeasurmentDate;

    @DatabaseField
    @Expose
    private String Checksum;

    /**
     * Exposed to JSON only; it has no column.
     */
    @Expose
    private int tagType;

    /**
     * lat, lng and accuracy are exposed and parceled but not stored as columns, and they are boxed
     * so that an unset value stays null rather than becoming zero.
     */
    @Expose
    private Double lat;

    @Expose
    private Double lng;

    @Expose
    private Float accuracy;

    /**
     * ORMLite stores the whole array as one serialized column, so its elements must be
     * Serializable to be saved; writeParcelableArray also requires PropertyValueInfo to be
     * Parcelable, and element order is kept on both paths.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Expose
    private PropertyValueInfo[] Properties;

    public UUID getID() {
        return ID;
    }

    public void setID(UUID iD) {
        ID = iD;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public String getManufacturer() {
        return Manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        Manufacturer = manufacturer;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getBarCode() {
        return BarCode;
    }

    public void setBarCode(String barCode) {
        BarCode = barCode;
    }

    /**
     * Returns -1 instead of null when no type is set, so callers can compare the result as an int;
     * the Parcel code uses the raw field instead, so a null comes back as null, not -1.
     */
    public Integer getAssetTypeID() {
        return this.AssetTypeID == null ? -1 : this.AssetTypeID;
    }

    public void setAssetTypeID(Integer assetTypeID) {
        AssetTypeID = assetTypeID;
    }

    public String getAssetTypeName() {
        return AssetTypeName;
    }

    public void setAssetTypeName(String assetTypeName) {
        AssetTypeName = assetTypeName;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getTagCode() {
        return TagCode;
    }

    public void setTagCode(String tagCode) {
        TagCode = tagCode;
    }

    public UUID getLocationID() {
        return LocationID;
    }

    public void setLocationID(UUID locationID) {
        LocationID = locationID;
    }

    public String getLocationName() {
        return LocationName;
    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public Date getLastAssignDate() {
        return LastAssignDate;
    }

    public void setLastAssignDate(Date lastAssignDate) {
        LastAssignDate = lastAssignDate;
    }

    public UUID getRouteID() {
        return RouteID;
    }

    public void setRouteID(UUID routeID) {
        RouteID = routeID;
    }

    public String getChecksum() {
        return Checksum;
    }

    public void setChecksum(String checksum) {
        Checksum = checksum;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    /**
     * Leaves every field null or zero so that ORMLite and Gson can create an instance before
     * filling in its fields.
     */
    public AssetInfo() {

    }

    /**
     * readFromParcel reads values by position, so the Parcel must have been filled by
     * writeToParcel.
     */
    public AssetInfo(Parcel in) {
        readFromParcel(in);
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public PropertyValueInfo[] getProperties() {
        return Properties;
    }

    public void setProperties(PropertyValueInfo[] properties) {
        Properties = properties;
    }

    /**
     * Android looks up this static field by name to recreate AssetInfo objects and arrays of them.
     */
    public static final Creator<AssetInfo> CREATOR = new Creator<AssetInfo>() {
        @Override
        public AssetInfo createFromParcel(Parcel source) {
            return new AssetInfo(source);
        }

        @Override
        public AssetInfo[] newArray(int i) {
            return new AssetInfo[i];
        }
    };

    public Double getAverageNumber() {
        return AverageNumber;
    }

    public void setAverageNumber(Double averageNumber) {
        AverageNumber = averageNumber;
    }

    public Double getConsumptionNumber() {
        return ConsumptionNumber;
    }

    public void setConsumptionNumber(Double conssumptionNumber) {
        ConsumptionNumber = conssumptionNumber;
    }

    public Double getPreviousMeasureNumber() {
        return PreviousMeasureNumber;
    }

    public void setPreviousMeasureNumber(Double previousMeasureNumber) {
        PreviousMeasureNumber = previousMeasureNumber;
    }

    public Double getPreviousConsumptionNumber() {
        return PreviousConsumptionNumber;
    }

    public void setPreviousConsumptionNumber(Double previousConsumptionNumber) {
        PreviousConsumptionNumber = previousConsumptionNumber;
    }

    public String getLastMeasurmentDate() {
        return LastMeasurmentDate;
    }

    public void setLastMeasurmentDate(String lastMeasurmentDate) {
        LastMeasurmentDate = lastMeasurmentDate;
    }


    /**
     * 0 tells Android that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nullable objects go through writeSerializable, which also records null, and strings go
     * through writeString, which accepts null. A new field has to be added at the same position in
     * readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(ID);
        dest.writeString(Code);
        dest.writeString(Manufacturer);
        dest.writeString(Brand);
        dest.writeString(Model);
        dest.writeString(Category);
        dest.writeString(Description);
        dest.writeString(SerialNumber);
        dest.writeString(BarCode);
        dest.writeSerializable(AssetTypeID);
        dest.writeString(AssetTypeName);
        dest.writeString(Comments);
        dest.writeString(TagCode);
        dest.writeSerializable(LocationID);
        dest.writeString(LocationName);
        dest.writeSerializable(LastAssignDate);
        dest.writeSerializable(RouteID);
        dest.writeString(Checksum);
        dest.writeSerializable(lat);
        dest.writeSerializable(lng);
        dest.writeSerializable(accuracy);
        dest.writeSerializable(AverageNumber);
        dest.writeSerializable(PreviousMeasureNumber);
        dest.writeSerializable(PreviousConsumptionNumber);
        dest.writeSerializable(ConsumptionNumber);
        dest.writeString(LastMeasurmentDate);
        dest.writeParcelableArray(this.getProperties(), flags);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; a mismatch shifts every
     * later value and can raise a ClassCastException on the casts.
     */
    public void readFromParcel(Parcel source) {
        setID((UUID) source.readSerializable());
        setCode(source.readString());
        setManufacturer(source.readString());
        setBrand(source.readString());
        setModel(source.readString());
        setCategory(source.readString());
        setDescription(source.readString());
        setSerialNumber(source.readString());
        setBarCode(source.readString());
        setAssetTypeID((Integer)source.readSerializable());
        setAssetTypeName(source.readString());
        setComments(source.readString());
        setTagCode(source.readString());
        setLocationID((UUID) source.readSerializable());
        setLocationName(source.readString());
        setLastAssignDate((Date) source.readSerializable());
        setRouteID((UUID) source.readSerializable());
        setChecksum(source.readString());
        setLat((Double)source.readSerializable());
        setLng((Double)source.readSerializable());
        setAccuracy((Float)source.readSerializable());
        setAverageNumber((Double) source.readSerializable());
        setPreviousMeasureNumber((Double) source.readSerializable());
        setPreviousConsumptionNumber((Double) source.readSerializable());
        setConsumptionNumber((Double) source.readSerializable());
        // Writes the same field as setLastMeasurmentDate under a different spelling.
        setLastMeasureMentDate(source.readString());
        // Element classes are resolved with this class's loader; when a null array was written the
        // result is null, and Properties is then left as it was.
        Parcelable []parcel = source.readParcelableArray(AssetInfo.class.getClassLoader());
        if (parcel != null) {
            // readFromParcel gets back a Parcelable[] that cannot be cast to PropertyValueInfo[],
            // so the elements are copied into a new array of the right type; for example, three
            // parceled properties give a new array of length 3 in the same order.
            Properties = new PropertyValueInfo[parcel.length];
            System.arraycopy(parcel, 0, Properties, 0, Properties.length);
        }
    }

    /**
     * Alternate spelling of getLastMeasurmentDate that returns the same field.
     */
    public String getLastMeasureMentDate()
    {
        return  LastMeasurmentDate;
    }

    public void setLastMeasureMentDate(String lastMeasureMentDate)
    {
        LastMeasurmentDate = lastMeasureMentDate;
    }
}
