/*
 * Adds a text field to the parcelable, serializable id holder, so an id and its text travel
 * together through Android parcels, Java serialization or Gson. Parcels hold the id first and the
 * text second, and reading follows the same order.
 */
package ralmetix.AndroidHelper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Info<T extends Serializable> extends WithID<T> implements Parcelable, Serializable
{
	@Expose
	protected String text;

	public Info()
	{
	}

	public Info(T iD, String text)
	{
		super(iD);
		this.text = text;
	}

	public Info(Parcel source)
	{
		readFromParcel(source);
	}
	
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The superclass writes the id first, and readFromParcel reads in that same order.
		super.writeToParcel(dest, flags);
		dest.writeString(getText());
	}
	
	@Override
	public void readFromParcel(Parcel source)
	{
		super.readFromParcel(source);
		setText(source.readString());
	}

	/**
	 * Every instance is built as a raw Info, so the id's runtime type comes from the serialized
	 * object stored in the parcel, not from T.
	 */
	public static final Parcelable.Creator<Info<?>> CREATOR = new Parcelable.Creator<Info<?>>()
	{
		@Override
		public Info<?> createFromParcel(Parcel source)
		{
			return new Info<>(source);
		}

		@Override
		public Info<?>[] newArray(int size)
		{
			return new Info[size];
		}
	};
}
