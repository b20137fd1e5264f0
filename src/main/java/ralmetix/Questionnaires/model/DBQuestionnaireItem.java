/*
 * Maps one questionnaire item to the ORMLite table QuestionnaireItem, keyed by a UUID and holding
 * a content string plus creation and update dates. DBQuestionnaireAnswer refers to an item only
 * through its plain questionnaireItemID value. The Parcelable methods write and read the four
 * fields in the same order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "QuestionnaireItem")
public class DBQuestionnaireItem implements Parcelable
{
    /**
     * The UUID is not generated, so callers set it before saving; because the column is the
     * primary key, a duplicate ID is rejected.
     */
    @DatabaseField(id = true, unique = true)
    private UUID QuestionnaireItemID;

	public UUID getQuestionnaireItemID() {
		return QuestionnaireItemID;
	}

	public void setQuestionnaireItemID(UUID questionnaireItemID) {
		QuestionnaireItemID = questionnaireItemID;
	}

    @DatabaseField
    private String QuestionnaireItemContent;

	public String getQuestionnaireItemContent() {
		return QuestionnaireItemContent;
	}

	public void setQuestionnaireItemContent(String questionnaireItemContent) {
		QuestionnaireItemContent = questionnaireItemContent;
	}

	/**
	 * Dates may be null; writeSerializable records that, and readSerializable returns null for it.
	 */
	@DatabaseField
    private Date DateCreated;

	public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }

	@DatabaseField
    private Date DateUpdated;

    public Date getDateUpdated() {
        return DateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        DateUpdated = dateUpdated;
    }

    public static final Parcelable.Creator<DBQuestionnaireItem> CREATOR = new Parcelable.Creator<DBQuestionnaireItem>()
	{
		public DBQuestionnaireItem createFromParcel(Parcel in)
		{
			return new DBQuestionnaireItem(in);
		}


		public DBQuestionnaireItem[] newArray(int size)
		{
			return new DBQuestionnaireItem[size];
		}
	};

	/**
     * Constructor key zum Parcelen
     */

	public DBQuestionnaireItem()
	{
	}

	/**
	 * Constructor key für Deserialisierung
	 * @param source
	 */
    public DBQuestionnaireItem(Parcel source)
    {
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
        // The order here (ID, content, created, updated) must match readFromParcel below, because
        // the Parcel carries no field names.
        dest.writeSerializable(getQuestionnaireItemID());
        dest.writeString(getQuestionnaireItemContent());
        dest.writeSerializable(getDateCreated());
        dest.writeSerializable(getDateUpdated());
    }

    public void readFromParcel(Parcel source)
    {
        setQuestionnaireItemID((UUID) source.readSerializable());
        setQuestionnaireItemContent(source.readString());
        setDateCreated((Date)source.readSerializable());
        setDateUpdated((Date)source.readSerializable());
    }
}
