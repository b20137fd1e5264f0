/*
 * Wraps a single serializable ID so it can cross Android component boundaries as a Parcelable. The
 * ID is written with writeSerializable and read back through the Parcel constructor, which CREATOR
 * calls, so writer and reader must keep that single-field layout.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WithID<T extends Serializable> implements Parcelable {

    @Expose
    protected T iD;

    public WithID() {
    }

    public WithID(T iD) {
        this.iD = iD;
    }

    public T getiD() {
        return this.iD;
    }

    public void setiD(T iD) {
        this.iD = iD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(getiD());
    }

    public void readFromParcel(Parcel source) {
        // Unchecked cast: the parcel must have been written by writeToParcel of a WithID whose ID
        // has the same type.
        setiD((T) source.readSerializable());
    }

    public WithID(Parcel source) {
        readFromParcel(source);
    }

    public static final Parcelable.Creator<WithID<?>> CREATOR = new Parcelable.Creator<WithID<?>>() {

        @Override
        public WithID<?> createFromParcel(Parcel source) {
            return new WithID<>(source);
        }

        @Override
        public WithID<?>[] newArray(int size) {
            return new WithID[size];
        }
    };
}
