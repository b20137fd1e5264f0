/*
 * ORMLite entity for the AnswerSet table that extends BaseAnswerSet. It links a questionnaire,
 * location, route and asset through foreign-key columns, and it stores an employee id, creation
 * and update dates, and sent and completed flags. With foreignAutoRefresh, ORMLite loads the full
 * referenced objects when a row is queried. getAnswerSetDao supplies the DAO from CommonHelper's
 * database manager to the base class. The Parcelable form writes fields in a fixed order, with
 * booleans as strings and the asset last.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ralmetix.Merchandizer.CommonHelper;
import ralmetix.Questionnaires.model.BaseAnswerSet;
import ralmetix.Questionnaires.model.Questionnaire;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "AnswerSet")
public class AnswerSetInfo extends BaseAnswerSet implements Parcelable {
	/**
	 * The column holds the questionnaire's id; the whole Questionnaire is loaded when the row is
	 * read.
	 */
	@DatabaseField(columnName = "QuestionnaireID", foreign = true, foreignAutoRefresh = true)
	private Questionnaire questionnaire;
	@DatabaseField(columnName = "LocationID", foreign = true, foreignAutoRefresh = true)
	private LocationInfo location;
	@DatabaseField(columnName = "RouteID", foreign = true, foreignAutoRefresh = true)
	private RouteInfo route;
	@DatabaseField(columnName = "AssetID", foreign = true, foreignAutoRefresh = true)
	private AssetInfo asset;
	@DatabaseField
	private UUID EmployeeID;

	@DatabaseField
	private Date DateCreated;

	@DatabaseField
	private Date DateUpdated;


	@DatabaseField
	private boolean HasBeenSent;
	@DatabaseField
	private boolean IsCompleted;

	@Override
	public UUID getAnswerSetID() { return AnswerSetID; }

	@Override
	public void setAnswerSetID(UUID answerSetID) {
		AnswerSetID = answerSetID;
	}

	public Questionnaire getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(Questionnaire questionnaire) {
		this.questionnaire = questionnaire;
	}

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public RouteInfo getRoute() {
        return route;
    }

    public void setRoute(RouteInfo route) {
        this.route = route;
    }

	@Override
	public UUID getEmployeeID() {
		return EmployeeID;
	}

	public void setEmployeeID(UUID employeeID) {
		EmployeeID = employeeID;
	}

    @Override
    public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }

    public Date getDateUpdated() {
        return DateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        DateUpdated = dateUpdated;
    }

    /**
     * Only the setter overrides a base method; the getter is specific to this class.
     */
    public boolean getHasBeenSent() {
		return HasBeenSent;
	}

	@Override
	public void setHasBeenSent(boolean hasBeenSent) {
		HasBeenSent = hasBeenSent;
	}

	public boolean getIsCompleted() {
		return IsCompleted;
	}

	@Override
	public void setIsCompleted(boolean isCompleted) {
		IsCompleted = isCompleted;
	}

	@Override
	public UUID getQuestionnaireID() {
		// Reads the id through the linked object, so a null questionnaire throws
		// NullPointerException.
		return questionnaire.getID();
	}

	@Override
	public Dao getAnswerSetDao() {
		// Looked up through CommonHelper on each call; it returns the DAO for this AnswerSet
		// table.
		return CommonHelper.getDBManager().getAnswerSetDao();
	}

	public AssetInfo getAsset() {
		return asset;
	}

	public void setAsset(AssetInfo asset) {
		this.asset = asset;
	}

	/**
	 * No-argument constructor used by ORMLite when it builds rows from query results.
	 */
	public AnswerSetInfo() { }

	/**
	 * DateUpdated is not a parameter and stays null until it is set.
	 */
	public AnswerSetInfo(UUID answerSetId,
	                     Questionnaire questionnaire,
	                     LocationInfo location,
	                     RouteInfo route,
						 AssetInfo asset,
	                     UUID employeeID,
	                     Date dateCreated,
	                     boolean sent,
	                     boolean completed) {
		AnswerSetID = answerSetId;
		this.questionnaire = questionnaire;
		this.location = location;
		this.route = route;
		this.asset = asset;
		EmployeeID = employeeID;
		DateCreated = dateCreated;
		HasBeenSent = sent;
		IsCompleted = completed;
	}

	public static final Parcelable.Creator<AnswerSetInfo> CREATOR = new Parcelable.Creator<AnswerSetInfo>() {
		@Override
		public AnswerSetInfo createFromParcel(Parcel in) {
			return new AnswerSetInfo(in);
		}

		@Override
		public AnswerSetInfo[] newArray(int size) {
			return new AnswerSetInfo[size];
		}
	};

	public AnswerSetInfo(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel exactly. The asset comes last, after the flags,
		// so both methods must keep it at the end.
		dest.writeSerializable(this.getAnswerSetID());
		dest.writeParcelable(this.getQuestionnaire(), flags);
		dest.writeParcelable(this.getLocation(), flags);
		dest.writeParcelable(this.getRoute(), flags);
		dest.writeSerializable(this.getEmployeeID());
		dest.writeSerializable(this.getDateCreated());
		dest.writeSerializable(this.getDateUpdated());
		// Both flags are written as the strings "true" or "false" and parsed back with
		// Boolean.parseBoolean.
		dest.writeString(String.valueOf(this.getHasBeenSent()));
		dest.writeString(String.valueOf(this.getIsCompleted()));
		dest.writeParcelable(this.getAsset(), flags);
	}

	/**
	 * Mirrors writeToParcel field by field, using each nested type's class loader to unmarshal its
	 * Parcelable.
	 */
	public void readFromParcel(Parcel source) {
		this.setAnswerSetID((UUID) source.readSerializable());
		this.setQuestionnaire((Questionnaire) source.readParcelable(Questionnaire.class.getClassLoader()));
		this.setLocation((LocationInfo) source.readParcelable(LocationInfo.class.getClassLoader()));
		this.setRoute((RouteInfo) source.readParcelable(RouteInfo.class.getClassLoader()));
		this.setEmployeeID((UUID) source.readSerializable());
		this.setDateCreated((Date) source.readSerializable());
		this.setDateUpdated((Date) source.readSerializable());
		this.setHasBeenSent(Boolean.parseBoolean(source.readString()));
		this.setIsCompleted(Boolean.parseBoolean(source.readString()));
		this.setAsset((AssetInfo) source.readParcelable(AssetInfo.class.getClassLoader()));
	}

}
