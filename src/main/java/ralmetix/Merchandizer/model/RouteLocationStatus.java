/*
 * Holds a status entry, made of a numeric status id, a display name and a location type id, as a
 * row in a table whose name ORMLite derives from the class. The database generates the key. As a
 * Parcelable, the class writes and reads its four fields in the same fixed order.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RouteLocationStatus  implements Parcelable {

  /**
   * With generatedId, the database assigns this value on insert, so it stays 0 on objects not yet
   * saved.
   */
  @DatabaseField(generatedId = true)
  private int RouteLocationStatusID;
  @DatabaseField
  private int StatusID;
  @DatabaseField
  private String StatusName;

  @DatabaseField
  private Integer LocationTypeID=-1;
  
  public RouteLocationStatus() {
    super();
  }

  public RouteLocationStatus(int statusID, String statusName, Integer locationTypeId) {
    this();
    StatusID = statusID;
    StatusName = statusName;
    if(locationTypeId!=null)
    	LocationTypeID = locationTypeId;
  }

  public RouteLocationStatus(Parcel in){
    super();
    readFromParcel(in);
  }

  public int getRouteLocationStatusID() {
    return RouteLocationStatusID;
  }

  public void setRouteLocationStatusID(int routeLocationStatusID) {
    RouteLocationStatusID = routeLocationStatusID;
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
  
  public Integer getLocationTypeID() {
    return LocationTypeID;
  }

  public void setLocationTypeID(Integer locationTypeID) {
    // A null argument leaves the current value unchanged rather than clearing it.
    if(locationTypeID!=null)
    	LocationTypeID = locationTypeID;
  }

  
  
  public static final Parcelable.Creator<RouteLocationStatus> CREATOR
  = new Parcelable.Creator<RouteLocationStatus>()
  {
    @Override
    public RouteLocationStatus createFromParcel(Parcel in)
    {
      return new RouteLocationStatus(in);
    }

    @Override
    public RouteLocationStatus[] newArray(int size)
    {
      return new RouteLocationStatus[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.getRouteLocationStatusID());
    dest.writeInt(this.getStatusID());
    dest.writeString(this.getStatusName());
    // The Integer is unboxed and written as a primitive int. readFromParcel reads it back as an
    // int and boxes it into the setter.
    dest.writeInt(this.getLocationTypeID());
  }

  public void readFromParcel(Parcel source){
    this.setRouteLocationStatusID(source.readInt());
    this.setStatusID(source.readInt());
    this.setStatusName(source.readString());
    this.setLocationTypeID(source.readInt());
  }

}
