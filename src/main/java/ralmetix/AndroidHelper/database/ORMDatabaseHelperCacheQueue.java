/*
 * Adds a cache table, managed through ORMLite, on top of the queue support of its parent. A single
 * DAO for CacheItem, made in the constructor, serves every read, write and delete. Each method
 * catches SQLException, prints it and returns a fallback: an empty list for queries and -1 for
 * counts and ids. onCreate builds the parent's tables first and then the cache table.
 */
package ralmetix.AndroidHelper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.cache.ICacheDatabaseHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public abstract class ORMDatabaseHelperCacheQueue extends ORMDatabaseHelperWithQueue implements ICacheDatabaseHelper<ConnectionSource>{

	/**
	 * Created in the constructor; each cache method below works through it.
	 */
	private Dao<CacheItem,Integer> cacheDao;

	public ORMDatabaseHelperCacheQueue(Context context, String DBName, int DBVersion) {
		super(context, DBName, DBVersion);
		
		try {
			cacheDao = getDao(CacheItem.class);
			// Turns off the DAO's object cache, so each query builds new CacheItem instances
			// rather than handing back shared ones.
			cacheDao.setObjectCache(false);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
	}

	public List<CacheItem> getCacheItems() {
		List<CacheItem> cacheItems = null;
		try {
			// Passing false sorts descending, so the newest items come first.
			cacheItems = cacheDao.queryBuilder().orderBy("retrievalDate", false).query();	
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		// After an SQLException the list is still null and is swapped for an empty Vector, so
		// callers always get a list.
		if(cacheItems == null){
			cacheItems = new Vector<CacheItem>();
		}
		
		return cacheItems;
	}

	@Override
	public List<CacheItem> getCacheItems(int cacheType, String parameterChecksum) {
		List<CacheItem> cacheItems = null;
		
		
		QueryBuilder<CacheItem,Integer> queryBuilder;
		try {
			queryBuilder = cacheDao.queryBuilder();
			
			// Both the content type and the parameter checksum must match.
			cacheItems = queryBuilder.where().eq("contentType", cacheType).and().eq("parameterChecksum", parameterChecksum).query();	
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		if(cacheItems == null){
			cacheItems = new Vector<CacheItem>();
		}
		
		return cacheItems;
	}

	@Override
	public int updateCacheItem(CacheItem cacheItem) {
		// -1 marks a failed update; otherwise the row count from the DAO is returned.
		int result = -1;
		try {
			result = cacheDao.update(cacheItem);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int deleteCacheItem(CacheItem cacheItem) {
		int result = -1;
		try {
			cacheDao.delete(cacheItem);
			// Set to 1 whenever delete throws nothing, whatever number of rows it removed.
			result = 1;
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long insertCacheItem(CacheItem cacheItem) {
		long result = -1;
		try {
			cacheDao.createIfNotExists(cacheItem);
			// After createIfNotExists the item carries its id, either the new generated one or
			// that of the existing row.
			result = cacheItem.getId();
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int deleteCacheItems(int amountToKeep, int cacheType) {
		int result = -1;
		try {
		
			DeleteBuilder<CacheItem,Integer> deleteBuilder = cacheDao.deleteBuilder();
			
			// selects the ids of all items of this type beyond the newest amountToKeep
			QueryBuilder<CacheItem, Integer> queryBuilder2 = cacheDao.queryBuilder();
			// Example: with amountToKeep 2 and four items of this type, the offset skips the two
			// newest and the subquery returns the ids of the two oldest.
			queryBuilder2.orderBy("retrievalDate", false).limit(999999999999999999L).offset(Long.valueOf(amountToKeep)).selectColumns("id").where().eq("contentType", cacheType);
			
			PreparedDelete<CacheItem> preparedDelete = (PreparedDelete<CacheItem>) deleteBuilder.where().in("id", queryBuilder2).prepare();
			
			result = cacheDao.delete(preparedDelete);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int deleteCacheItems(Date ageLimit, int cacheType) {
		int result = -1;
		try {
			DeleteBuilder<CacheItem,Integer> deleteBuilder = cacheDao.deleteBuilder();
			// The comparison is strict, so items whose retrievalDate equals ageLimit are kept.
			PreparedDelete<CacheItem> preparedDelete = (PreparedDelete<CacheItem>) deleteBuilder.where().lt("retrievalDate", ageLimit).and().eq("contentType", cacheType).prepare();
			
			
			result = cacheDao.delete(preparedDelete);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void createCacheTable(ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, CacheItem.class);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
		
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		super.onCreate(db, connectionSource);
		// The parent's tables are built first, then the cache table.
		createCacheTable(connectionSource);
	}

	



}
