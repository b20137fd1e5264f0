/*
 * Holds one route record that ORMLite stores in the Route table, that Gson maps through its
 * @Expose fields, and that Android passes between components as a Parcelable. The route's
 * locations are not a column here. They arrive through setRouteLocations as an ORMLite foreign
 * collection and are parcelled as one serialized object. writeToParcel and readFromParcel share a
 * fixed value order that ends with the hasTask flag inherited from HasTask.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "Route")
public class RouteInfo extends HasTask implements Parcelable, Serializable,ralmetix.AndroidHelper.model.HasChecksum  {
	@Expose
	@DatabaseField(id=true,unique=true)
	private UUID ID;	
	@Expose
	@DatabaseField(columnName = "Name")
	private String Text;
	@Expose
	@DatabaseField
	private String Abbreviation;
	@DatabaseField
	private UUID UserID;
	@Expose
	@DatabaseField
	private Date StartDate;
	@Expose
	@DatabaseField
	private Date EndDate;
	/**
	 * Not a database column; it is filled only through setRouteLocations or readFromParcel.
	 */
	private Collection<RouteLocationInfo> routeLocations;
	@DatabaseField
	private String Checksum;
	@Expose
	@DatabaseField
	private String TimeZoneOlsonID;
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
	public String getAbbreviation() {
		return Abbreviation;
	}
	public void setAbbreviation(String abb) {
		Abbreviation = abb;
	}
	public UUID getUserID() {
		return UserID;
	}
	public void setUserID(UUID userID) {
		UserID = userID;
	}
	public Date getStartDate() {
		return StartDate;
	}
	public void setStartDate(Date startDate) {
		StartDate = startDate;
	}
	public Date getEndDate() {
		return EndDate;
	}
	public void setEndDate(Date endDate) {
		EndDate = endDate;
	}
	
	
	public Collection<RouteLocationInfo> getRouteLocations() {
		return routeLocations;
	}

	/**
	 * Accepts any ForeignCollection and casts it unchecked to a collection of RouteLocationInfo;
	 * the element type is not checked at run time, so a wrong element fails only when it is used.
	 */
	public void setRouteLocations(ForeignCollection<?> routeLocations) {
		this.routeLocations = (Collection<RouteLocationInfo>) routeLocations;
	}
	@Override
	public  String getChecksum() {
		return Checksum;
	}
	@Override
	public void setChecksum(String checksum) {
		Checksum = checksum;
	}	
	/**
	 * Returns the same UUID as getID, typed as Object.
	 */
	@Override
	public Object getiD() {
		return getID();
	}	
	public String getTimeZoneOlsonID() {
		return TimeZoneOlsonID;
	}
	public void setTimeZoneOlsonID(String timeZoneOlsonID) {
		TimeZoneOlsonID = timeZoneOlsonID;
	}
	public RouteInfo () {}	
	/**
	 * routeLocations, Checksum and TimeZoneOlsonID stay null until they are set.
	 */
	public RouteInfo (UUID routeID, String title, String abbr, UUID userID, Date startDate, Date endDate) {
		this.ID = routeID;
		this.Text = title;		
		this.Abbreviation = abbr;
		this.UserID = userID;
		this.StartDate = startDate;
		this.EndDate = endDate;
	}
	
	public RouteInfo (Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(getID());
		dest.writeString(getText());
		dest.writeString(getAbbreviation());
		dest.writeSerializable(getUserID());
		dest.writeSerializable(getStartDate());
		dest.writeSerializable(getEndDate());
		// The collection is cast to EagerForeignCollection before it is serialized, so it must be
		// of that type or null here; a null collection reads back as null.
		dest.writeSerializable((EagerForeignCollection)getRouteLocations());
		dest.writeString(getChecksum());
		dest.writeString(getTimeZoneOlsonID());
		// The hasTask flag goes through writeSerializable, and readFromParcel reads it back as a
		// Boolean.
		dest.writeSerializable(isHasTask());
	}
	
	/**
	 * Must read in the same order that writeToParcel writes, ending with the hasTask flag.
	 */
	public void readFromParcel(Parcel source) {
		this.setID((UUID) source.readSerializable());
		this.setText(source.readString());
		this.setAbbreviation(source.readString());
		this.setUserID((UUID) source.readSerializable());
		this.setStartDate((Date) source.readSerializable());
	    this.setEndDate((Date) source.readSerializable());
	    this.setRouteLocations((EagerForeignCollection)source.readSerializable());
	    this.setChecksum(source.readString());
	    this.setTimeZoneOlsonID(source.readString());
	    this.setHasTask((Boolean) source.readSerializable());
	}
	
	
	 
	public static final Parcelable.Creator<RouteInfo> CREATOR = new Parcelable.Creator<RouteInfo>() {
        public RouteInfo createFromParcel(Parcel in) {
            return new RouteInfo(in);
        }
 
        public RouteInfo[] newArray(int size) {
            return new RouteInfo[size];
        }
    };
	
}
