package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A questionnaire item (type 1) that asks its questions for each of its items. The base item is
 * parcelled first, then the section's own fields.
 */
public class Section extends QuestionnaireItem {

    @Expose
    private String Title;

    @Expose
    private int SectionTypeID;

    @Expose
    private Question[] Questions;

    @Expose
    private Item[] Items;

    public Section() {
    }

    public Section(Parcel source) {
        readFromParcel(source);
    }

    public String getTitle() {
        return Title;
    }

    public int getSectionTypeID() {
        return SectionTypeID;
    }

    public Question[] getQuestions() {
        return Questions;
    }

    public Item[] getItems() {
        return Items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(Title);
        dest.writeInt(SectionTypeID);
        dest.writeParcelableArray(Questions, flags);
        dest.writeParcelableArray(Items, flags);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        Title = source.readString();
        SectionTypeID = source.readInt();
        // readParcelableArray gives Parcelable[], so the elements are copied into typed arrays.
        Parcelable[] questions = source.readParcelableArray(Question.class.getClassLoader());
        if (questions != null) {
            Questions = new Question[questions.length];
            System.arraycopy(questions, 0, Questions, 0, questions.length);
        }
        Parcelable[] items = source.readParcelableArray(Item.class.getClassLoader());
        if (items != null) {
            Items = new Item[items.length];
            System.arraycopy(items, 0, Items, 0, items.length);
        }
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {

        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
