/*
 * Wraps a single serializable identifier of type T so it can be exposed to Gson and written to a
 * Parcel as a Serializable. Reading casts the value back to T without a check, so a type mismatch
 * only shows when the value is later used.
 */
package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WithID<T extends Serializable> implements Parcelable
{
   @Expose
   protected T iD;

	public WithID()
	{
	}
	
	public WithID(T id)
	{
		iD = id;
	}

	public T getiD() {
		return iD;
	}

	public void setiD(T iD) {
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
	
	public WithID(Parcel p)
	{
		readFromParcel(p);
	}
	
	public void readFromParcel(Parcel src)
	{
		// Unchecked cast: whatever Serializable was written comes back as T.
		setiD((T)src.readSerializable());
	}
	
	/**
	 * The type argument is not stored in the parcel, so the creator can only produce WithID<?>.
	 */
	public static final Parcelable.Creator<WithID<?>> CREATOR = new Parcelable.Creator<WithID<?>>() {
		public WithID<?> createFromParcel(Parcel p)
		{
			return new WithID<>(p);
		}

		@Override
		public WithID<?>[] newArray(int size)
		{
			return new WithID<?>[size];
		}
	};

}
