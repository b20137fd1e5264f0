/*
 * Maps one stored answer to the ORMLite table QuestionnaireAnswer, and the same object can be sent
 * between Android components as a Parcelable. Each row is keyed by a UUID and points to its
 * QuestionnaireQuestion through a foreign column. It also holds the answer content, creation and
 * update dates, an answer set UUID and a questionnaire item UUID. writeToParcel and readFromParcel
 * share one field order, which differs from the declaration order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "QuestionnaireAnswer")
public class DBQuestionnaireAnswer implements Parcelable
{
    /**
     * The UUID is the primary key and is not generated, so it must be set before saving; the
     * database rejects a second row with the same UUID.
     */
    @DatabaseField(id = true, unique = true)
    private UUID questionnaireAnswerID;

	public UUID getQuestionnaireAnswerID() {
		return questionnaireAnswerID;
	}

	public void setQuestionnaireAnswerID(UUID questionnaireAnswerID) {
		this.questionnaireAnswerID = questionnaireAnswerID;
	}

	/**
	 * Only the question's ID is stored in the QuestionnaireQuestionID column; foreignAutoRefresh
	 * makes ORMLite load the rest of the question whenever an answer is read.
	 */
	@DatabaseField(foreign = true, columnName = "QuestionnaireQuestionID", foreignAutoRefresh=true)
    private QuestionnaireQuestion questionnaireQuestion;

	public QuestionnaireQuestion getQuestionnaireQuestion() {
		return questionnaireQuestion;
	}

	public void setQuestionnaireQuestion(QuestionnaireQuestion questionnaireQuestion) {
		this.questionnaireQuestion = questionnaireQuestion;
	}

    @DatabaseField(columnName = "AnswerSetID")
	private UUID answerSet;

	public UUID getAnswerSet() {
        return answerSet;
    }

    public void setAnswerSet(UUID answerSet) {
        this.answerSet = answerSet;
    }

	@DatabaseField
    private String questionnaireAnswerContent;

	public String getQuestionnaireAnswerContent() {
		return questionnaireAnswerContent;
	}

	public void setQuestionnaireAnswerContent(String questionnaireAnswerContent) {
		this.questionnaireAnswerContent = questionnaireAnswerContent;
	}

    @DatabaseField
    private Date dateCreated;

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @DatabaseField
    private Date dateUpdated;

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * The item is stored as a plain UUID column, not as a foreign object, so no
     * DBQuestionnaireItem is loaded along with the answer.
     */
    @DatabaseField
    private UUID questionnaireItemID;

    public UUID getQuestionnaireItemID() {
        return questionnaireItemID;
    }

    public void setQuestionnaireItemID(UUID questionnaireItemID) {
        this.questionnaireItemID = questionnaireItemID;
    }

	public static final Parcelable.Creator<DBQuestionnaireAnswer> CREATOR = new Parcelable.Creator<DBQuestionnaireAnswer>()
	{
		public DBQuestionnaireAnswer createFromParcel(Parcel in)
		{
			return new DBQuestionnaireAnswer(in);
		}

		public DBQuestionnaireAnswer[] newArray(int size)
		{
			return new DBQuestionnaireAnswer[size];
		}
	};


	/**
     * Constructor key zum Parcelen
     */

	public DBQuestionnaireAnswer()
	{
	}


	/**
	 * Constructor key für Deserialisierung
	 * @param source
	 */
    public DBQuestionnaireAnswer(Parcel source)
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
	    dest.writeSerializable(getQuestionnaireAnswerID());
	    // The nested question is written as its own Parcelable; a null question is allowed and
	    // reads back as null.
	    dest.writeParcelable(getQuestionnaireQuestion(), flags);
        dest.writeString(getQuestionnaireAnswerContent());
        dest.writeSerializable(getDateCreated());
        dest.writeSerializable(getDateUpdated());
        dest.writeSerializable(getQuestionnaireItemID());
        // answerSet is written last here although it is declared second; readFromParcel must keep
        // this same order.
        dest.writeSerializable(getAnswerSet());
    }

    public void readFromParcel(Parcel source)
    {
	    setQuestionnaireAnswerID((UUID) source.readSerializable());
	    // The question's class loader is passed so Android can find the QuestionnaireQuestion
	    // class while unmarshalling.
	    setQuestionnaireQuestion((QuestionnaireQuestion)source.readParcelable(QuestionnaireQuestion.class.getClassLoader()));
        setQuestionnaireAnswerContent(source.readString());
        setDateCreated((Date)source.readSerializable());
        setDateUpdated((Date)source.readSerializable());
        setQuestionnaireItemID((UUID)source.readSerializable());
        setAnswerSet((UUID)source.readSerializable());
    }
}
