package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * Base of the items of an answer set. The type (0 AnswerSetAnswer, 1 AnswerSetSectionAnswer) picks
 * the subclass when the JSON is read. Subclasses parcel their own fields after the type.
 */
public class AnswerSetItem implements Parcelable {

    @Expose
    private int type;

    public AnswerSetItem() {
    }

    public AnswerSetItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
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
        type = source.readInt();
    }
}
