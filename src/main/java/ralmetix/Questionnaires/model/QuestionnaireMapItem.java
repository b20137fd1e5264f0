/*
 * Parcelable link between a Question, the section it belongs to and its index. writeToParcel
 * writes the section, then the question, then the position. readFromParcel reads them back in that
 * same order, so the two methods must change together.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

//This is used for grouping Questions in Questionnaire by Sections
public class QuestionnaireMapItem implements Parcelable {
    /**
     * Raw Info from the parcel is cast without checking its type argument, so nothing verifies
     * that it really holds a UUID.
     */
    private Info<UUID> SectionInfo;
    private Question Question;
    private int Position; //Standardized position (index in array)

    public Info<UUID> getSectionInfo() {
        return SectionInfo;
    }

    public void setSectionInfo(Info<UUID> sectionInfo) {
        SectionInfo = sectionInfo;
    }

    public Question getQuestion() {
        return Question;
    }

    public void setQuestion(Question question) {
        Question = question;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public QuestionnaireMapItem() {
    }

    public QuestionnaireMapItem(Info<UUID> section, Question question, int position) {
        this.SectionInfo = section;
        this.Question = question;
        this.Position = position;
    }

    public QuestionnaireMapItem(Parcel source) {
        this.readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null section or question is written as null and read back as null.
        dest.writeParcelable(this.getSectionInfo(), flags);
        dest.writeParcelable(this.getQuestion(), flags);
        dest.writeInt(this.getPosition());
    }

    public void readFromParcel(Parcel source) {
        // The raw cast compiles with an unchecked warning; a non-Info object would fail here with
        // ClassCastException.
        this.setSectionInfo((Info) source.readParcelable(Info.class.getClassLoader()));
        // The given loader is used to resolve the Question class name that writeParcelable
        // recorded.
        this.setQuestion((Question) source.readParcelable(QuestionnaireMapItem.class.getClassLoader()));
        // Read last because it was written last, after both parcelables.
        this.setPosition(source.readInt());
    }

    /**
     * Android finds this static field to rebuild map items, and arrays of them, from a Parcel.
     */
    public static final Creator<QuestionnaireMapItem> CREATOR = new Creator<QuestionnaireMapItem>() {
        @Override
        public QuestionnaireMapItem createFromParcel(Parcel in) {
            return new QuestionnaireMapItem(in);
        }

        @Override
        public QuestionnaireMapItem[] newArray(int size) {
            return new QuestionnaireMapItem[size];
        }
    };
}
