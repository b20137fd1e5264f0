/*
 * Base questionnaire entry that adds a type code, a position and answer state to the ID held by
 * WithID. It is Parcelable. writeToParcel lets WithID write its part first, and readFromParcel
 * reads that part first, so both sides stay aligned. AnswerOfQuestion is parcelled but has no
 * @Expose, so it travels between screens but not through Gson when Gson requires that annotation.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class QuestionnaireItem extends WithID<UUID> implements Parcelable {
    @Expose
    private int type;
    @Expose
    private int position; //equal to question position in Questionnaire.
    protected QuestionnaireAnswer AnswerOfQuestion;
    /**
     * Boxed so that null can mean no previous question; it is parcelled with writeSerializable so
     * that null survives.
     */
    @Expose
    protected Integer previousQuestionIndex;
    @Expose
    protected QuestionnaireAnswer EditedAnswer; // to cache the answer for the editing
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public QuestionnaireAnswer getAnswerOfQuestion() {
        return AnswerOfQuestion;
    }

    public void setAnswerOfQuestion(QuestionnaireAnswer answerOfQuestion) {
        AnswerOfQuestion = answerOfQuestion;
    }

    public Integer getPreviousQuestionIndex(){
        return previousQuestionIndex;
    }

    public void setPreviousQuestionIndex(Integer value){
        this.previousQuestionIndex=value;
    }

    public QuestionnaireAnswer getEditedAnswer() {
        return EditedAnswer;
    }

    public void setEditedAnswer(QuestionnaireAnswer editedAnswer) {
        EditedAnswer = editedAnswer;
    }

    public QuestionnaireItem() {
    }

    public QuestionnaireItem(UUID id, int type) {
        super(id);
        this.type = type;
    }

    public QuestionnaireItem(UUID iD) {
        super(iD);
    }

    /**
     * readFromParcel can be overridden, so a subclass override runs here, before that subclass's
     * own field initializers.
     */
    public QuestionnaireItem(Parcel source) {
        this.readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields come first on both sides; moving this call would shift every read
        // that follows.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.getType());
        dest.writeInt(this.getPosition());
        // writeParcelable accepts null and records the concrete class, so a missing answer reads
        // back as null.
        dest.writeParcelable(this.getAnswerOfQuestion(), flags);
        dest.writeSerializable(this.getPreviousQuestionIndex());
        dest.writeParcelable(this.getEditedAnswer(),flags);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.setType(source.readInt());
        this.setPosition(source.readInt());
        this.setAnswerOfQuestion((QuestionnaireAnswer) source.readParcelable(QuestionnaireAnswer.class.getClassLoader()));
        this.setPreviousQuestionIndex((Integer)source.readSerializable());
        this.setEditedAnswer((QuestionnaireAnswer)source.readParcelable(QuestionnaireAnswer.class.getClassLoader()));
    }

    public static final Creator<QuestionnaireItem> CREATOR =
            new Creator<QuestionnaireItem>() {

                // Always builds a plain QuestionnaireItem from the parcel.
                @Override
                public QuestionnaireItem createFromParcel(Parcel source) {
                    return new QuestionnaireItem(source);
                }

                @Override
                public QuestionnaireItem[] newArray(int size) {
                    return new QuestionnaireItem[size];
                }
            };
}
