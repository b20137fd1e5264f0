/*
 * Records one visit to a location on a route as a row in a table ORMLite names from the class.
 * Each row holds check-in and check-out times, the visit and creation dates, and an isManual flag.
 * Route and location are plain UUID columns, not foreign objects. writeToParcel and readFromParcel
 * move all eight fields in one shared order, and the Creator rebuilds instances through the Parcel
 * constructor.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class RouteLocationVisit implements Parcelable{

  @DatabaseField(generatedId = true)
  private int id;
  @DatabaseField
  private boolean isManual=false;
  /**
   * DataType.UUID stores the id as text. The field is not a foreign reference, so no LocationInfo
   * is loaded with the row.
   */
  @DatabaseField(dataType = DataType.UUID)
  private UUID locationID;
  @DatabaseField(dataType = DataType.UUID)
  private UUID routeID;
  /**
   * DATE_LONG stores visitDate as epoch milliseconds in a numeric column. The three Date fields
   * below use ORMLite's default Date mapping instead.
   */
  @DatabaseField(dataType = DataType.DATE_LONG)
  private Date visitDate;
  @DatabaseField
  private Date checkInDate;
  @DatabaseField
  private Date checkOutDate;
  @DatabaseField
  private Date dateCreated;

  public RouteLocationVisit() {
    super();
  }

  public RouteLocationVisit(Parcel in) {
    super();
    readFromParcel(in);
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public UUID getLocationID() {
    return locationID;
  }

  public void setLocationID(UUID locationID) {
    this.locationID = locationID;
  }

  public UUID getRouteID() {
    return this.routeID;
  }

  public void setRouteID(UUID routeID) {
    this.routeID = routeID;
  }

  public Date getVisitDate() {
    return visitDate;
  }

  public void setVisitDate(Date visitDate) {
    this.visitDate = visitDate;
  }

  public Date getCheckInDate() {
    return checkInDate;
  }

  public void setCheckInDate(Date checkInDate) {
    this.checkInDate = checkInDate;
  }

  public Date getCheckOutDate() {
    return checkOutDate;
  }

  public void setCheckOutDate(Date checkOutDate) {
    this.checkOutDate = checkOutDate;
  }

  public Date getDateCreated() {
    return dateCreated;
  }

  public void setDateCreated(Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public boolean getIsManual() {
	    return isManual;
   }
	  
  public void setIsManual(boolean isManual) {  
	  this.isManual = isManual;
  }
  
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.getId());
    // UUIDs and Dates go through writeSerializable, which accepts null, and readSerializable
    // returns null for them.
    dest.writeSerializable(this.getLocationID());
    dest.writeSerializable(this.getRouteID());
    dest.writeSerializable(this.getVisitDate());
    dest.writeSerializable(this.getCheckInDate());
    dest.writeSerializable(this.getCheckOutDate());
    dest.writeSerializable(this.getDateCreated());
    // The flag travels as an int, 1 for true and 0 for false. On read only 1 gives true, so any
    // other value becomes false.
    dest.writeInt(this.getIsManual() ? 1 : 0);
  }

  public void readFromParcel(Parcel source) {
    this.setId(source.readInt());
    this.setLocationID((UUID) source.readSerializable());
    this.setRouteID((UUID) source.readSerializable());
    this.setVisitDate((Date) source.readSerializable());
    this.setCheckInDate((Date) source.readSerializable());
    this.setCheckOutDate((Date) source.readSerializable());
    this.setDateCreated((Date) source.readSerializable());
    this.setIsManual(source.readInt()==1);
  }

  public static final Parcelable.Creator<RouteLocationVisit> CREATOR
    = new Parcelable.Creator<RouteLocationVisit>() {
    @Override
    public RouteLocationVisit createFromParcel(Parcel in) {
      return new RouteLocationVisit(in);
    }

    @Override
    public RouteLocationVisit[] newArray(int size) {
      return new RouteLocationVisit[size];
    }
  };
}
