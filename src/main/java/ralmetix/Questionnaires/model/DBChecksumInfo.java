/*
 * Pairs a list of items of any type T with an ArrayChecksum keyed by UUID, set either through the
 * two-argument constructor or the setters; the class itself never computes or compares them.
 */
package ralmetix.Questionnaires.model;

import ralmetix.AndroidHelper.cache.ArrayChecksum;

import java.util.List;
import java.util.UUID;

public class DBChecksumInfo<T>
{
	private List<T> dbItems;

	public List<T> getDbItems() {
		return dbItems;
	}

	public void setDbItems(List<T> dbItems) {
		this.dbItems = dbItems;
	}

	private ArrayChecksum<UUID> checksumInfo;

	public ArrayChecksum<UUID> getChecksumInfo() {
		return checksumInfo;
	}

	public void setChecksumInfo(ArrayChecksum<UUID> checksumInfo) {
		this.checksumInfo = checksumInfo;
	}

	public DBChecksumInfo()
	{
	}

	public DBChecksumInfo(List<T> items, ArrayChecksum<UUID> checksumInfo)
	{
		this.dbItems = items;
		this.checksumInfo = checksumInfo;
	}
}
