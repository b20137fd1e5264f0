/*
 * Bundles an employee UUID, a route UUID and a location UUID into a Parcelable value with no
 * database mapping. writeToParcel and readFromParcel handle the ids in the order employee, route,
 * location. The Creator builds instances through the Parcel constructor, which calls
 * readFromParcel.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class StatusFileInfo implements Parcelable
{

	private UUID  EmployeeID;
  private UUID RouteID;
  private UUID LocationID;

  public UUID getEmployeeID()
  {
  	return EmployeeID;
	}
  public void setEmployeeID(UUID employeeID)
  {
  	EmployeeID = employeeID;
	}
  public UUID getRouteID()
  {
  	return RouteID;
	}
  public void setRouteID(UUID routeID)
  {
  	RouteID = routeID;
	}
  public UUID getLocationID()
  {
  	return LocationID;
	}
  public void setLocationID(UUID locationID)
  {
  	LocationID = locationID;
	}

  public StatusFileInfo(){
  	super();
	}

  /**
   * Sets all three ids at once. No argument is checked, so any of them may be null.
   */
  public StatusFileInfo(UUID employeeID, UUID routeID, UUID locationID)
  {
	  this();
	  EmployeeID=employeeID;
	  RouteID=routeID;
	  LocationID=locationID;
  }

  public StatusFileInfo(Parcel source)
  {
	  super();
	  readFromParcel(source);
  }

	@Override
  public int describeContents()
  {
	  return 0;
  }

	@Override
  public void writeToParcel(Parcel dest, int flags)
  {
		// writeSerializable accepts a null UUID and readSerializable returns it as null, so unset
		// ids survive the round trip.
		dest.writeSerializable(this.getEmployeeID());
		dest.writeSerializable(this.getRouteID());
		dest.writeSerializable(this.getLocationID());
  }
	
	public void readFromParcel(Parcel source){
		setEmployeeID((UUID)source.readSerializable());
		setRouteID((UUID)source.readSerializable());
		setLocationID((UUID)source.readSerializable());
	}
	public static final Parcelable.Creator<StatusFileInfo> CREATOR
  = new Parcelable.Creator<StatusFileInfo>()
  {
		@Override
		public StatusFileInfo createFromParcel(Parcel in)
    {
	    return new StatusFileInfo(in);
    }

		@Override
		public StatusFileInfo[] newArray(int size)
    {
	    return new StatusFileInfo[size];
    }
  };
}
