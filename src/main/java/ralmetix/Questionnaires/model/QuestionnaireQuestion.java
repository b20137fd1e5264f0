/*
 * Join row that places one DBQuestionnaireItem in a Questionnaire at a zero-based position and can
 * mark it disabled. ORMLite stores the two foreign objects as ID columns. Questionnaire's eager
 * foreign collection collects the rows whose questionnaire points to it. The row is also
 * Parcelable: it parcels the full Questionnaire and item objects, not just their IDs.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class QuestionnaireQuestion implements Parcelable {
    /**
     * Assigned by the database when the row is created; it stays 0 on a new object until it is
     * inserted.
     */
    @DatabaseField(generatedId = true)
    private int QuestionnaireQuestionID;
    /**
     * With foreignAutoRefresh, a query loads the whole Questionnaire, which in turn eagerly loads
     * its question rows; ORMLite caps such chains by its auto-refresh level limit.
     */
    @DatabaseField(foreign = true, columnName = "QuestionnaireID", foreignAutoRefresh = true)
    private Questionnaire questionnaire;
    /**
     * Loaded fully on query, as with the questionnaire field.
     */
    @DatabaseField(foreign = true, columnName = "QuestionnaireItemID", foreignAutoRefresh = true)
    private DBQuestionnaireItem questionnaireItem;
    @DatabaseField
    private int Position; //Zero-based position (Android arrays)
    @DatabaseField
    private Date DateCreated;
    @DatabaseField
    private boolean IsDisabled;

    public int getQuestionnaireQuestionID() {
        return QuestionnaireQuestionID;
    }

    public void setQuestionnaireQuestionID(int questionnaireQuestionID) {
        this.QuestionnaireQuestionID = questionnaireQuestionID;
    }


    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public DBQuestionnaireItem getQuestionnaireItem() {
        return questionnaireItem;
    }

    public void setQuestionnaireItem(DBQuestionnaireItem questionnaireItem) {
        this.questionnaireItem = questionnaireItem;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public Date getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        DateCreated = dateCreated;
    }

    public boolean getIsDisabled() {
        return IsDisabled;
    }

    public void setIsDisabled(boolean isDisabled) {
        IsDisabled = isDisabled;
    }

    public QuestionnaireQuestion() {
    }

    /**
     * Leaves QuestionnaireQuestionID at 0 so the database assigns it on insert.
     */
    public QuestionnaireQuestion(Questionnaire questionnaire, DBQuestionnaireItem questionnaireItem, int position, Date createdOn, boolean disabled) {
        this.questionnaire = questionnaire;
        this.questionnaireItem = questionnaireItem;
        this.Position = position;
        this.DateCreated = createdOn;
        this.IsDisabled = disabled;
    }

    public QuestionnaireQuestion(Parcel source) {
        this.readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getQuestionnaireQuestionID());
        // The nested Questionnaire parcel holds its items but not its QuestionnaireQuestions, so
        // parcelling does not loop back to this row.
        dest.writeParcelable(this.getQuestionnaire(), flags);
        // writeParcelable takes a Parcelable, so DBQuestionnaireItem must implement it for this to
        // compile.
        dest.writeParcelable(this.getQuestionnaireItem(), flags);
        dest.writeInt(this.getPosition());
        dest.writeSerializable(this.getDateCreated());
        // The boolean travels as the text "true" or "false"; Boolean.parseBoolean returns true
        // only for "true" in any case, so any other string reads back as false.
        dest.writeString(String.valueOf(this.getIsDisabled()));
    }

    public void readFromParcel(Parcel source) {
        this.setQuestionnaireQuestionID(source.readInt());
        this.setQuestionnaire((Questionnaire) source.readParcelable(Questionnaire.class.getClassLoader()));
        this.setQuestionnaireItem((DBQuestionnaireItem) source.readParcelable(DBQuestionnaireItem.class.getClassLoader()));
        this.setPosition(source.readInt());
        this.setDateCreated((Date) source.readSerializable());
        this.setIsDisabled(Boolean.parseBoolean(source.readString()));
    }

    /**
     * Android finds this static field to rebuild rows, and arrays of them, from a Parcel.
     */
    public static final Creator<QuestionnaireQuestion> CREATOR =
            new Creator<QuestionnaireQuestion>() {

                @Override
                public QuestionnaireQuestion createFromParcel(Parcel source) {
                    return new QuestionnaireQuestion(source);
                }

                @Override
                public QuestionnaireQuestion[] newArray(int i) {
                    return new QuestionnaireQuestion[i];
                }
            };

}
