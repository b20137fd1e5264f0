package ralmetix.AndroidHelper.cache;

import java.util.Date;
import java.util.List;

/**
 * Storage of CacheItems; T is what createCacheTable works on (a connection source or database).
 */
public interface ICacheDatabaseHelper<T> {

    List<CacheItem> getCacheItems(int cacheType, String parameterChecksum);

    long insertCacheItem(CacheItem cacheItem);

    int updateCacheItem(CacheItem cacheItem);

    int deleteCacheItem(CacheItem cacheItem);

    /**
     * Keeps only the amountToKeep most recently retrieved items of cacheType.
     */
    int deleteCacheItems(int amountToKeep, int cacheType);

    /**
     * Deletes the items of cacheType retrieved before ageLimit.
     */
    int deleteCacheItems(Date ageLimit, int cacheType);

    void createCacheTable(T database);
}
