/*
 * Holds a serializable identifier and carries it through Android parcels, Java serialization and
 * Gson. The id is written as one Serializable entry, so a subclass must call super first when
 * writing and when reading to keep both orders matching.
 */
package ralmetix.AndroidHelper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WithID<T extends Serializable> implements Parcelable, Serializable
{
	public static final Parcelable.Creator<WithID<?>> CREATOR = new Parcelable.Creator<WithID<?>>()
	{
		@Override
		public WithID<?> createFromParcel(Parcel source)
		{
			return new WithID<>(source);
		}

		@Override
		public WithID<?>[] newArray(int size)
		{
			return new WithID[size];
		}
	};

	@Expose
	protected T iD;

	public WithID()
	{
	}

	public WithID(T iD)
	{
		this.iD = iD;
	}

	public WithID(Parcel source)
	{
		readFromParcel(source);
	}

	public T getiD()
	{
		return iD;
	}

	public void setiD(T iD)
	{
		this.iD = iD;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(getiD());
	}

	public void readFromParcel(Parcel source)
	{
		// Under erasure, this cast checks nothing, so a wrong type fails only later, where the id
		// is used as T.
		@SuppressWarnings("unchecked")
		T t = (T) source.readSerializable();
		setiD(t);
	}
}
