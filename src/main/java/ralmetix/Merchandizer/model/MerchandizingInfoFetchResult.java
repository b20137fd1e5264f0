/*
 * Carries the outcome of a fetch: whether it succeeded, an int value, and whether the data came
 * from a cache.
 */
package ralmetix.Merchandizer.model;

public class MerchandizingInfoFetchResult {
	boolean fetchOK;
	int number;
	boolean fromCache;
	
	public MerchandizingInfoFetchResult () {
	}
	
	/**
	 * Leaves fromCache false; callers set it separately through setFromCache.
	 */
	public MerchandizingInfoFetchResult (boolean fetchOK, int number) {
		this.fetchOK=fetchOK;
		this.number=number;
	}

	public boolean isFetchOK() {
		return fetchOK;
	}

	public void setFetchOK(boolean fetchOK) {
		this.fetchOK = fetchOK;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

}
