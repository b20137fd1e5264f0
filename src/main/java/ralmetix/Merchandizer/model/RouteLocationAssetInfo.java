/*
 * Models one asset at one location on one route as a row of the RouteLocationAsset table, with
 * visit state, answer-set count, comments and an optional custom status. ORMLite maps the
 * @DatabaseField members to columns, and the @Expose members are marked for Gson. The Creator
 * passes a Parcel to the Parcel constructor, which hands it to readFromParcel. That method must
 * read fields in exactly the order writeToParcel wrote them, because a Parcel holds no field
 * names.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ralmetix.AndroidHelper.cache.DataChecksum;

import java.util.UUID;

@DatabaseTable(tableName = "RouteLocationAsset")
public class RouteLocationAssetInfo extends HasTask implements Parcelable, ralmetix.AndroidHelper.model.HasChecksum {
	@Expose
	@DatabaseField(id = true, unique = true)
	private UUID ID;
	@Expose
	@DatabaseField(columnName = "AssetID", foreign = true,
			foreignAutoRefresh = true)
	private AssetInfo Asset;
	@Expose
	@DatabaseField(columnName = "LocationID", foreign = true,
			foreignAutoRefresh = true)
	private LocationInfo Location;
	@Expose
	@DatabaseField(columnName = "RouteID", foreign = true,
			foreignAutoRefresh = true)
	private RouteInfo Route;
	@Expose
	@DatabaseField
	private int AnswerSetsCount;
	@Expose
	@DatabaseField
	private boolean IsVisited;
	@Expose
	@DatabaseField
	private String Comments;
	@Expose
	@DatabaseField
	private Integer CustomStatusID;
	@Expose
	private DataChecksum<UUID> AssetItem;
	@DatabaseField
	private String Checksum;
	private boolean IncompleteQuestionnaire;

	public UUID getID() {
		return ID;
	}

	public void setID(UUID iD) {
		ID = iD;
	}

	public AssetInfo getAsset() {
		return this.Asset;
	}

	public void setAsset(AssetInfo asset) {
		this.Asset = asset;
	}

	public LocationInfo getLocation() {
		return Location;
	}

	public void setLocation(LocationInfo location) {
		Location = location;
	}

	public RouteInfo getRoute() {
		return Route;
	}

	public void setRoute(RouteInfo route) {
		Route = route;
	}

	public int getAnswerSetsCount() {
		return AnswerSetsCount;
	}

	public void setAnswerSetsCount(int answerSetsCount) {
		AnswerSetsCount = answerSetsCount;
	}

	public boolean isVisited() {
		return IsVisited;
	}

	public void setIsVisited(boolean isVisited) {
		IsVisited = isVisited;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public Integer getCustomStatusID() {
		return CustomStatusID;
	}

	public void setCustomStatusID(Integer customStatusID) {
		CustomStatusID = customStatusID;
	}

	public DataChecksum<UUID> getAssetItem() {
		return AssetItem;
	}

	public void setAssetItem(DataChecksum<UUID> assetItem) {
		AssetItem = assetItem;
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

	public boolean getIncompleteQuestionnaire() {
		return IncompleteQuestionnaire;
	}

	public void setIncompleteQuestionnaire(boolean incompleteQuestionnaire) {
		IncompleteQuestionnaire = incompleteQuestionnaire;
	}

	public RouteLocationAssetInfo() {
		super();
	}

	public RouteLocationAssetInfo(AssetInfo asset, LocationInfo location,
			RouteInfo route) {
		this();
		Asset = asset;
		Location = location;
		Route = route;
	}

	public RouteLocationAssetInfo(Parcel source) {
		super();
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is id, asset, location, route, count, visited, comments, status,
		// checksum, incomplete flag, task flag. A new field must go at the same position here and
		// in readFromParcel.
		dest.writeSerializable(this.getID());
		dest.writeParcelable(this.getAsset(), flags);
		dest.writeParcelable(this.getLocation(), flags);
		dest.writeParcelable(this.getRoute(), flags);
		dest.writeInt(this.getAnswerSetsCount());
		// Booleans travel as the strings "true" or "false" and come back through
		// Boolean.parseBoolean, which turns any other text, or null, into false.
		dest.writeString(String.valueOf(this.isVisited()));
		dest.writeString(this.getComments());
		// writeSerializable carries the nullable Integer, so a missing custom status comes back as
		// null rather than 0.
		dest.writeSerializable(this.getCustomStatusID());
		dest.writeString(this.getChecksum());
		dest.writeString(String.valueOf(this.IncompleteQuestionnaire));
		dest.writeSerializable(this.isHasTask());
	}

	public void readFromParcel(Parcel source) {
		setID((UUID)source.readSerializable());
		// Each nested Parcelable is read with its own class's loader so Android can find its
		// Creator.
		setAsset((AssetInfo) source.readParcelable(AssetInfo.class
				.getClassLoader()));
		setLocation((LocationInfo) source.readParcelable(LocationInfo.class
				.getClassLoader()));
		setRoute((RouteInfo) source.readParcelable(RouteInfo.class
				.getClassLoader()));
		setAnswerSetsCount(source.readInt());
		setIsVisited(Boolean.parseBoolean(source.readString()));
		setComments(source.readString());
		setCustomStatusID((Integer)source.readSerializable());
		setChecksum(source.readString());
		setIncompleteQuestionnaire(Boolean.parseBoolean(source.readString()));
		setHasTask((Boolean) source.readSerializable());
	}

	public static final Parcelable.Creator<RouteLocationAssetInfo> CREATOR = new Parcelable.Creator<RouteLocationAssetInfo>() {
		@Override
		public RouteLocationAssetInfo createFromParcel(Parcel source) {
			return new RouteLocationAssetInfo(source);
		}

		@Override
		public RouteLocationAssetInfo[] newArray(int size) {
			return new RouteLocationAssetInfo[size];
		}
	};
}
