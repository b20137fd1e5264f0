package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * Id and title of a question, plus its question type (the QuestionTypeID of Question), sent as "QuestionType".
 */
public class QuestionInfo extends Info<UUID> {

    @Expose
    private int QuestionType;

    public QuestionInfo() {
    }

    public QuestionInfo(Parcel source) {
        super(source);
    }

    public int getQuestionType() {
        return QuestionType;
    }

    public void setQuestionType(int questionType) {
        QuestionType = questionType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getQuestionType());
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        setQuestionType(source.readInt());
    }

    public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {

        public QuestionInfo createFromParcel(Parcel source) {
            return new QuestionInfo(source);
        }

        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };
}
