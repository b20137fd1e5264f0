package ralmetix.Questionnaires.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Info-Klasse für weitere Informationen zu einem Element. <br>
 * Von <code>WithID</code> erben, um die Möglichkeit zu erhalten ID und
 * Bezeichnung speichern zu können.
 */

public class Info<T extends Serializable> extends WithID<T> implements Parcelable
{
	@Expose protected String text;

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * The creator cannot know T, so restored instances are Info<?>. The ID type is whatever WithID
	 * reads back.
	 */
	public static final Parcelable.Creator<Info<?>> CREATOR = new Parcelable.Creator<Info<?>>()
	{
		public Info<?> createFromParcel(Parcel source) {
			return new Info<>(source);
		}


		public Info<?>[] newArray(int size)
		{
			return new Info[size];
		}
	};

	/**
	 * Konstruktor key für Parcelable.<br>
	 * {@link #Info(Parcel)}
	 */

	public Info()
	{
		super();
	}

	/**
	 * Standard-Konstruktor
	 *
	 * @param ID
	 *            ID des Eintrags
	 * @param text
	 *            Inhalt des Eintrags
	 */
	public Info(T ID, String text)
	{
		super(ID);
		this.text = text;
	}

	/**
	 * Konstruktor key um einen Parcel zu erhalten
	 *
	 * @param source
	 *            Quelle zum Auslesen des Parcels
	 */
	public Info(Parcel source)
	{
		super();
		readFromParcel(source);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// WithID's fields are written before the text, and readFromParcel reads them before the
		// text; both methods must keep this order.
		super.writeToParcel(dest, flags);
		dest.writeString(getText());
	}

	@Override
	public void readFromParcel(Parcel source)
	{
		super.readFromParcel(source);
		setText(source.readString());
	}
}
