package ralmetix.Questionnaires.model;

import android.os.Parcel;

import java.util.UUID;

public class ItemWithMultipleValues extends Item
{

	private Object[] values;

	/**
	 * The array has a fixed length. getValueAt and setValueAt throw ArrayIndexOutOfBoundsException
	 * outside 0..numberOfValues-1, and a negative count throws here.
	 */
	public ItemWithMultipleValues(int numberOfValues)
	{
		super();
		values = new Object[numberOfValues];
	}

	/**
	 * Constructor kez für das Parcelable-Interface.
	 *
	 * @param source
	 *            Quelle zum Auslesen des Parcels
	 */
	public ItemWithMultipleValues(Parcel source)
	{
		// values is not read from the parcel and stays null until setValues is called.
		super(source);
	}

	public ItemWithMultipleValues(int numberOfValues, UUID ID, String title)
	{
		super(ID, title);
		values = new Object[numberOfValues];
	}

	/**
	 * Standardkonstruktor
	 *
	 * @param ID
	 *            ID des Eintrags
	 * @param title
	 *            Titel des Eintrags
	 * @param alias
	 *            Alias des Eintrags
	 */

	public ItemWithMultipleValues(int numberOfValues, UUID ID, String title, String alias)
	{
		super(ID, title, alias);
		values = new Object[numberOfValues];
	}

	public Object[] getValues()
	{
		return values;
	}

	/**
	 * The array is kept by reference, so the caller's later changes show up here.
	 */
	public void setValues(Object[] values)
	{
		this.values = values;
	}

	public Object getValueAt(int position)
	{
		return values[position];
	}

	public void setValueAt(Object value, int position)
	{
		values[position] = value;
	}
}
