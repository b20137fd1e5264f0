/*
 * Stores which location type and asset type a Questionnaire is linked to, as rows of an ORMLite
 * table whose name ORMLite derives from the class because none is given. Rows get a
 * database-generated integer key. The Parcelable methods carry the key, the nested questionnaire
 * and both type IDs in one shared order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DBQuestionnaireTypeInfo implements Parcelable
{
	/**
	 * The database assigns the id on insert; before that it is 0, and a parcelled copy keeps
	 * whatever value it had.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@DatabaseField(foreign = true, columnName = "QuestionnaireID", foreignAutoRefresh = true)
	private Questionnaire questionnaire;

	public Questionnaire getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(Questionnaire questionnaire) {
		this.questionnaire = questionnaire;
	}

	/**
	 * Both type IDs are boxed Integers so either can be null, and writeSerializable keeps that
	 * null across a Parcel.
	 */
	@DatabaseField
	private Integer locationTypeID;

	public Integer getLocationTypeID()
	{
		return locationTypeID;
	}

	public void setLocationTypeID(Integer locationTypeID)
	{
		this.locationTypeID = locationTypeID;
	}

	@DatabaseField
	private Integer assetTypeID;

	public Integer getAssetTypeID()
	{
		return assetTypeID;
	}

	public void setAssetTypeID(Integer assetTypeID)
	{
		this.assetTypeID = assetTypeID;
	}

	public static final Parcelable.Creator<DBQuestionnaireTypeInfo> CREATOR = new Parcelable.Creator<DBQuestionnaireTypeInfo>()
	{
		public DBQuestionnaireTypeInfo createFromParcel(Parcel source) {
			return new DBQuestionnaireTypeInfo(source);
		}


		public DBQuestionnaireTypeInfo[] newArray(int size)
		{
			return new DBQuestionnaireTypeInfo[size];
		}
	};

	/**
	 * Constructor key zum Parcelen
	 */

	public DBQuestionnaireTypeInfo()
	{
	}

	/**
	 * Constructor key für Deserialisierung
	 * @param source
	 */
	public DBQuestionnaireTypeInfo(Parcel source)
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
		dest.writeInt(getId());
		dest.writeParcelable(getQuestionnaire(), flags);
		dest.writeSerializable(getLocationTypeID());
		dest.writeSerializable(getAssetTypeID());
	}

	public void readFromParcel(Parcel source)
	{
		setId(source.readInt());
		// The Questionnaire class loader lets Android rebuild the nested questionnaire, which
		// reads back as null if null was written.
		setQuestionnaire((Questionnaire)source.readParcelable(Questionnaire.class.getClassLoader()));
		setLocationTypeID((Integer)source.readSerializable());
		setAssetTypeID((Integer)source.readSerializable());
	}
}
