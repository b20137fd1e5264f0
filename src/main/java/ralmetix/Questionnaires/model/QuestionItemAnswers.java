package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * Groups the answers for one question. It has no table, so it exists only in JSON and in the
 * parcel.
 */
public class QuestionItemAnswers implements Parcelable {
    @Expose
    private UUID QuestionID;
    @Expose
    private String QuestionTitle;
    @Expose
    private Answer[] Answers;

    public UUID getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(UUID questionID) {
        QuestionID = questionID;
    }

    public Answer[] getAnswers() {
        return Answers;
    }

    public void setAnswers(Answer[] answers) {
        Answers = answers;
    }

    public String getQuestionTitle() {
        return QuestionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        QuestionTitle = questionTitle;
    }

    public QuestionItemAnswers() { }

    public int describeContents() {
        return 0;
    }

    /**
     * The sequence is ID, answers, title. readFromParcel must read in exactly this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(getQuestionID());
        dest.writeParcelableArray(getAnswers(), flags);
        dest.writeString(getQuestionTitle());
    }

    /**
     * Never forget in implementations of method readFromParcel() that the the order in which the
     * elements are placed in the Parcel must be the same as the order in which they are retrieved.
     * For example, if a field of the item is added to the end of the class definition, then that
     * field must be added to the end of the constructor with Parcel as argument and to the end of
     * the method writeToParcel().
     */
    public void readFromParcel(Parcel source) {
        setQuestionID((UUID) source.readSerializable());

        // The Parcelable[] is copied into an Answer[] because the array itself cannot be cast. A
        // null array leaves Answers null.
        Parcelable[] temp = source.readParcelableArray(Answer.class.getClassLoader());
        if(temp != null) {
            this.Answers = new Answer[temp.length];
            System.arraycopy(temp, 0, Answers, 0, Answers.length);
        }
        setQuestionTitle(source.readString());
    }

    public QuestionItemAnswers(Parcel source) { readFromParcel(source); }
    public static final Parcelable.Creator<QuestionItemAnswers> CREATOR = new Parcelable.Creator<QuestionItemAnswers>() {
        public QuestionItemAnswers createFromParcel(Parcel source) {
            return new QuestionItemAnswers(source);
        }
        public QuestionItemAnswers[] newArray(int size) {
            return new QuestionItemAnswers[size];
        }
    };
}
