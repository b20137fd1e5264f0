/*
 * Records one photo given as an answer: the answer set and question it belongs to, when it was
 * created, and its file name and full path. ORMLite stores every field and generates the integer
 * ID on insert, while Gson sees the exposed fields. writeToParcel and readFromParcel move all six
 * fields in one fixed order. CREATOR rebuilds an instance by reading them back in that order.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class PhotoAnswer implements Parcelable {
    @DatabaseField(generatedId = true)
    private int ID;

    @Expose
    @DatabaseField
    private UUID AnswerSetID;

    @Expose
    @DatabaseField
    private UUID QuestionID;

    @Expose
    @DatabaseField()
    private Date CreateDate;

    @Expose
    @DatabaseField
    private String FileName;

    @Expose
    @DatabaseField
    private String FullPath;

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public UUID getAnswerSetID() {
        return AnswerSetID;
    }

    public void setAnswerSetID(UUID answerSetID) {
        AnswerSetID = answerSetID;
    }

    public UUID getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(UUID questionID) {
        QuestionID = questionID;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public String getFileName() {
        return FileName;
    }
    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFullPath() {
        return FullPath;
    }

    public void setFullPath(String fullPath) {
        FullPath = fullPath;
    }

    public PhotoAnswer() {}

    public PhotoAnswer(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Leaves FullPath null and ID at 0. The path is set separately, and ORMLite assigns the ID on
     * insert.
     */
    public PhotoAnswer(UUID answerSetID, UUID questionID, Date createdOn, String filename) {
        AnswerSetID = answerSetID;
        QuestionID = questionID;
        CreateDate = createdOn;
        FileName = filename;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The ID goes out as a plain int, then the two UUIDs and the date by serialization, then the
     * two strings. readFromParcel reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeSerializable(AnswerSetID);
        dest.writeSerializable(QuestionID);
        dest.writeSerializable(CreateDate);
        dest.writeString(FileName);
        dest.writeString(FullPath);
    }

    public void readFromParcel(Parcel source) {
        setID(source.readInt());
        setAnswerSetID((UUID) source.readSerializable());
        setQuestionID((UUID) source.readSerializable());
        setCreateDate((Date) source.readSerializable());
        setFileName(source.readString());
        setFullPath(source.readString());

    }

    /**
     * Android uses this CREATOR to rebuild photo answers through the Parcel constructor.
     */
    public static final Parcelable.Creator<PhotoAnswer> CREATOR = new Parcelable.Creator<PhotoAnswer>() {

        public PhotoAnswer createFromParcel(Parcel source) {
            return new PhotoAnswer(source);
        }

        public PhotoAnswer[] newArray(int size) {
            return new PhotoAnswer[size];
        }

    };

}
