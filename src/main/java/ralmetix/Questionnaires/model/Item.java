package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * An item of a section (id and title from Info), with an optional alias.
 */
public class Item extends Info<UUID> {

    @Expose
    private String Alias;

    public Item() {
    }

    public Item(Parcel source) {
        super(source);
    }

    public Item(UUID ID, String title) {
        super(ID, title);
    }

    public Item(UUID ID, String title, String alias) {
        super(ID, title);
        Alias = alias;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(Alias);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        Alias = source.readString();
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
