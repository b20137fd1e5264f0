/*
 * Describes one selectable answer of a question: its ID, title, default flag, owning question's ID
 * and an extra value type code. ORMLite stores the annotated fields, while bitValue lives only in
 * memory. The Parcelable methods carry the ID, title, question ID and extra value type in that
 * order. After a parcel round trip, IsDefault and bitValue are therefore false.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable
public class OptionalAnswer implements Parcelable {
    @Expose
    @DatabaseField(id = true, unique = true)
    private UUID ID;

    @Expose
    @DatabaseField
    private String Title;

    @Expose
    @DatabaseField
    private boolean IsDefault;

    @DatabaseField(columnName = "QuestionID")
    private UUID QuestionID;

    @Expose
    @DatabaseField
    private Integer ExtraValueTypeID;

    // Not persisted and not parceled
    private boolean bitValue;


    public UUID getID() {
        return ID;
    }

    public void setID(UUID iD) {
        ID = iD;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean getBitValue() {
        return bitValue;
    }

    public UUID getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(UUID questionID) {
        QuestionID = questionID;
    }

    public void setBitValue(boolean bitValue) {
        this.bitValue = bitValue;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(boolean aDefault) {
        IsDefault = aDefault;
    }

    public OptionalAnswer() {}

    public Integer getExtraValueTypeID() {
        return ExtraValueTypeID;
    }

    public void setExtraValueTypeID(Integer extraValueTypeID) {
        ExtraValueTypeID = extraValueTypeID;
    }

    public OptionalAnswer(UUID id, String title, UUID questionID) {
        ID = id;
        Title = title;
        QuestionID = questionID;
    }

    /**
     * Builds an in-memory answer with no ID and no question link. Only the title and the bit value
     * are set.
     */
    public OptionalAnswer(boolean bit, String title) {
        this.bitValue = bit;
        this.Title = title;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match readFromParcel. IsDefault and bitValue are not written, so a
     * rebuilt copy has both false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(getID());
        dest.writeString(getTitle());
        dest.writeSerializable(getQuestionID());
        dest.writeSerializable(getExtraValueTypeID());
    }

    public void readFromParcel(Parcel source) {
        setID((UUID) source.readSerializable());
        setTitle(source.readString());
        setQuestionID((UUID) source.readSerializable());
        setExtraValueTypeID((Integer) source.readSerializable());
    }

    public OptionalAnswer(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Android uses this CREATOR to rebuild answers through the Parcel constructor, for example
     * when Question reads its OptionalAnswers array.
     */
    public static final Parcelable.Creator<OptionalAnswer> CREATOR = new Parcelable.Creator<OptionalAnswer>() {

        public OptionalAnswer createFromParcel(Parcel source) {
            return new OptionalAnswer(source);
        }

        public OptionalAnswer[] newArray(int size) {
            return new OptionalAnswer[size];
        }

    };

}
