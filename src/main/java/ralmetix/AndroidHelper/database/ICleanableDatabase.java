package ralmetix.AndroidHelper.database;

/*
 * Interface for database managers which should be syncable
 */
public interface ICleanableDatabase<T> {
	/**
	 * Implementers create the table that records the last sync date.
	 */
	abstract void createLastSyncDateTable(T database);
	abstract void syncDataBase();
}
