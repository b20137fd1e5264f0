package ralmetix.Questionnaires.model;

import android.os.Parcel;

import java.util.List;
import java.util.UUID;

/**
 * Eine Sub-Klasse von {@linkplain Item} mit Wert (Antwort) dieses Items
 *
 * @param <T> Type
 */
public class ItemWithValue<T> extends Item
{
	/**
	 * Wert des Items
	 */
	T value;

	/**
	 * Liste mit Merchandizing-Informationen
	 */
	List<MerchandizingInfo> merchandizingInfo;

	/**
	 * Standardkonstruktor
	 */
	public ItemWithValue() {}

	/**
	 * Konstruktor key für Parcelable
	 * siehe {@link #ItemWithValue(Parcel)}
	 *
	 * @param source Quelle
	 */
	public ItemWithValue(Parcel source)
	{
		// This class does not parcel value or merchandizingInfo itself; only Item's part is read.
		super(source);
	}

	/**
	 * Konstruktor
	 *
	 * @param ID    ID des Eintrags
	 * @param title Titel des Eintrags
	 */
	public ItemWithValue(UUID ID, String title)
	{
		super(ID, title);
	}

	/**
	 * Konstruktor
	 *
	 * @param ID                ID des Eintrags
	 * @param title             Titel des Eintrags
	 * @param merchandizingInfo Liste mit Merchandizing-Informationen
	 */
	public ItemWithValue(UUID ID, String title, List<MerchandizingInfo> merchandizingInfo)
	{
		// Chains to the two-argument constructor so that ID and title go through one path. The
		// list is then stored by reference, so later changes to it show through
		// getMerchandizingInfo.
		this(ID, title);
		this.merchandizingInfo = merchandizingInfo;
	}

	/**
	 * Holt den Wert dieses Items
	 *
	 * @return Wert dieses Items
	 */
	public T getValue()
	{
		return value;
	}

	/**
	 * Setzt den Wert dieses Items
	 *
	 * @param value Wert dieses Items
	 */
	public void setValue(T value)
	{
		this.value = value;
	}

	/**
	 * Liste mit Merchandizing-Informationen
	 *
	 * @return Liste mit Merchandizing-Informationen
	 */
	public List<MerchandizingInfo> getMerchandizingInfo()
	{
		return merchandizingInfo;
	}

	/**
	 * Liste mit Merchandizing-Informationen setzen
	 *
	 * @param merchandizingInfo Liste mit Merchandizing-Informationen
	 */
	public void setMerchandizingInfo(List<MerchandizingInfo> merchandizingInfo)
	{
		this.merchandizingInfo = merchandizingInfo;
	}
}
