package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Base of the answers to a questionnaire item. The type (0 Answer, 1 SectionAnswer) picks the
 * subclass when the JSON is read. Subclasses parcel their own fields after the type.
 */
public class QuestionnaireAnswer implements Parcelable {

    @Expose
    private int type;

    public QuestionnaireAnswer() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getType());
    }

    public void readFromParcel(Parcel source) {
        setType(source.readInt());
    }
}
