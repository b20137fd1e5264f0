/*
 * Models one location on a route as a row of the RouteLocation table, with a position, scheduled
 * arrival and departure, visit state, answer-set count, comments and an optional custom status.
 * ORMLite persists the @DatabaseField members, and the @Expose members are marked for Gson. The
 * class is both Parcelable and Java Serializable. The Creator routes a Parcel through the Parcel
 * constructor into readFromParcel, which must follow the fixed order used by writeToParcel.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ralmetix.AndroidHelper.cache.DataChecksum;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "RouteLocation")
public class RouteLocationInfo extends HasTask implements Parcelable, Serializable,
		ralmetix.AndroidHelper.model.HasChecksum {

  /**
   * This is the fixed version id for Java serialization. Changing it makes previously serialized
   * forms fail to deserialize.
   */
  private static final long serialVersionUID = 698407370105216207L;
  @Expose
	@DatabaseField(id = true, unique = true)
	private UUID ID;
	@Expose
	@DatabaseField(columnName = "RouteID", foreign = true,
			foreignAutoRefresh = true)
	private RouteInfo route;
	/**
	 * The LocationID column holds the location's id. With foreignAutoCreate=false, creating this
	 * row does not insert the LocationInfo, so the location must be saved separately.
	 * foreignAutoRefresh still loads the location on read.
	 */
	@Expose
	@DatabaseField(columnName = "LocationID", foreign = true,
			foreignAutoCreate = false,foreignAutoRefresh = true)
	private LocationInfo Location;
	@Expose
	@DatabaseField
	private String Comments;
	@Expose
	@DatabaseField
	private int AnswerSetsCount;
	@Expose
	@DatabaseField
	private boolean IsVisited;
	@Expose
	@DatabaseField
	private Integer CustomStatusID;
	private boolean IncompleteQuestionnaire;
	@Expose
	private DataChecksum<UUID> LocationItem;
	@DatabaseField
	private String Checksum;
	@Expose
  @DatabaseField
	private int Position;

  @Expose
	@DatabaseField
	private Date SchedArrivalTime;
	@Expose
	@DatabaseField
	private Date SchedDepartTime;


	public UUID getID() {
		return ID;
	}

	public void setID(UUID iD) {
		ID = iD;
	}

	public RouteInfo getRoute() {
		return this.route;
	}

	public void setRoute(RouteInfo route) {
		this.route = route;
	}

	public LocationInfo getLocation() {
		return this.Location;
	}

	public void setLocation(LocationInfo location) {
		this.Location = location;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public int getAnswerSetsCount() {
		return AnswerSetsCount;
	}

	public void setAnswerSetsCount(int answerSetsCount) {
		AnswerSetsCount = answerSetsCount;
	}

	public boolean getIsVisited() {
		return IsVisited;
	}

	public void setVisited(boolean isVisited) {
		IsVisited = isVisited;
	}

	public Integer getCustomStatusID() {
		return CustomStatusID;
	}

	public void setCustomStatusID(Integer customStatusID) {
		CustomStatusID = customStatusID;
	}

	public boolean isIncompleteQuestionnaire() {
		return IncompleteQuestionnaire;
	}

	public void setIncompleteQuestionnaire(boolean incompleteQuestionnaire) {
		IncompleteQuestionnaire = incompleteQuestionnaire;
	}

	@Override
	public String getChecksum() {
		return Checksum;
	}

	@Override
	public void setChecksum(String checksum) {
		Checksum = checksum;
	}

	@Override
	public Object getiD() {
		return this.getID();
	}

	public DataChecksum<UUID> getLocationItem() {
		return LocationItem;
	}

	public void setLocationItem(DataChecksum<UUID> locationItem) {
		LocationItem = locationItem;
	}


  /**
   * @return the position
   */
  public int getPosition()
  {
	  return Position;
  }

  /**
   * @param position the position to set
   */
  public void setPosition(int position)
  {
	  Position = position;
  }

  /**
   * @return the schedArrivalTime
   */
  public Date getSchedArrivalTime()
  {
	  return SchedArrivalTime;
  }

  /**
   * @param schedArrivalTime the schedArrivalTime to set
   */
  public void setSchedArrivalTime(Date schedArrivalTime)
  {
	  SchedArrivalTime = schedArrivalTime;
  }

  /**
   * @return the schedDepartTime
   */
  public Date getSchedDepartTime()
  {
	  return SchedDepartTime;
  }

  /**
   * @param schedDepartTime the schedDepartTime to set
   */
  public void setSchedDepartTime(Date schedDepartTime)
  {
	  SchedDepartTime = schedDepartTime;
  }

  /**
   * ORMLite uses this no-argument constructor to build objects for rows it reads, and the
   * two-argument constructor starts from it.
   */
  public RouteLocationInfo(){
	}

	public RouteLocationInfo(RouteInfo route, LocationInfo location) {
		this();
		this.route = route;
		Location = location;
	}

	public RouteLocationInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, route, location, visited, comments, count, status, incomplete
		// flag, checksum, position, task flag, arrival, departure. It differs from the order in
		// RouteLocationAssetInfo, so each class's reader must follow its own writer.
		dest.writeSerializable(this.getID());
		dest.writeParcelable(this.getRoute(), flags);
		dest.writeParcelable(this.getLocation(), flags);
		// The flag is sent as the string "true" or "false", and Boolean.parseBoolean on read maps
		// any other text, including null, to false.
		dest.writeString(String.valueOf(this.getIsVisited()));
		dest.writeString(this.getComments());
		dest.writeInt(this.getAnswerSetsCount());
		dest.writeSerializable(this.getCustomStatusID());
		dest.writeString(String.valueOf(this
				.isIncompleteQuestionnaire()));
		dest.writeString(this.getChecksum());
		dest.writeInt(this.getPosition());
		dest.writeSerializable(this.isHasTask());
		dest.writeSerializable(this.getSchedArrivalTime());
		dest.writeSerializable(this.getSchedDepartTime());
	}

	public void readFromParcel(Parcel source) {
		// Reads happen in exactly the writeToParcel order. Reading the wrong type at any step
		// misaligns every field after it.
		setID((UUID) source.readSerializable());
		setRoute((RouteInfo) source.readParcelable(RouteInfo.class
				.getClassLoader()));
		setLocation((LocationInfo) source.readParcelable(LocationInfo.class
				.getClassLoader()));
		setVisited(Boolean.parseBoolean(source.readString()));
		setComments(source.readString());
		setAnswerSetsCount(source.readInt());
		setCustomStatusID((Integer) source.readSerializable());
		setIncompleteQuestionnaire(Boolean.parseBoolean(source.readString()));
		setChecksum(source.readString());
		setPosition(source.readInt());
		setHasTask((Boolean) source.readSerializable());
		// A Date written as null comes back from readSerializable as null.
		setSchedArrivalTime((Date) source.readSerializable());
		setSchedDepartTime((Date) source.readSerializable());
	}

	public static final Parcelable.Creator<RouteLocationInfo> CREATOR = new Parcelable.Creator<RouteLocationInfo>() {
		@Override
		public RouteLocationInfo createFromParcel(Parcel source) {
			return new RouteLocationInfo(source);
		}

		@Override
		public RouteLocationInfo[] newArray(int size) {
			return new RouteLocationInfo[size];
		}
	};

}
