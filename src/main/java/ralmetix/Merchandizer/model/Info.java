/*
 * Identifier-plus-text entry built on WithID, sent as JSON and passed as a Parcelable. Parcel
 * writing and reading both handle the WithID part first and the text after it.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Info<T extends Serializable> extends WithID<T> implements Parcelable{

    @Expose
    protected String text;

    public Info() {
    }

    public Info(T id, String text) {
        super(id);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString((getText()));
    }

    /**
     * Always builds a plain Info<Serializable>, so a subclass needs its own CREATOR to come back
     * as its own type.
     */
    public static final Parcelable.Creator<Info<?>> CREATOR = new Parcelable.Creator<Info<?>>() {
        @Override
        public Info<?> createFromParcel(Parcel source) {
            return new Info<Serializable>(source);
        }

        @Override
        public Info<?>[] newArray(int size) {
            return new Info<?>[size];
        }
    };

    /**
     * Calls the overridable readFromParcel, so a subclass override runs here before the subclass's
     * field initializers, which would then overwrite what it read.
     */
    public Info(Parcel source){
        readFromParcel(source);
    }

    @Override
    public void readFromParcel(Parcel source){
        super.readFromParcel(source);
        setText(source.readString());
    }
}
