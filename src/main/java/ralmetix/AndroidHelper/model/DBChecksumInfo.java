/*
 * Pairs a list of database items of any type with an ArrayChecksum keyed by UUID, so both can be
 * handed around together.
 */
package ralmetix.AndroidHelper.model;

import ralmetix.AndroidHelper.cache.ArrayChecksum;

import java.util.List;
import java.util.UUID;

public class DBChecksumInfo<T>
{
	private List<T> dbItems;
	private ArrayChecksum<UUID> checksumInfo;
	
	public List<T> getDbItems()
	{
		return dbItems;
	}
	public void setDbItems(List<T> dbItems)
	{
		this.dbItems = dbItems;
	}
	public ArrayChecksum<UUID> getChecksumInfo()
	{
		return checksumInfo;
	}
	public void setChecksumInfo(ArrayChecksum<UUID> checksumInfo)
	{
		this.checksumInfo = checksumInfo;
	}
	
	public DBChecksumInfo(){}
	
	/**
	 * Keeps the caller's list reference itself. With the empty constructor, both fields stay null
	 * until set.
	 */
	public DBChecksumInfo(List<T> items, ArrayChecksum<UUID> checksumInfo)
	{
		this.dbItems = items;
		this.checksumInfo = checksumInfo;
	}
}
