package ralmetix.AndroidHelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ralmetix.AndroidHelper.cache.CacheItem;
import ralmetix.AndroidHelper.cache.ICacheDatabaseHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Cache table only. onCreate here does not create a queue table.
 */
public abstract class DatabaseDataManagerWithCache extends DatabaseDataManager implements ICacheDatabaseHelper<SQLiteDatabase>{

	
	protected static class CacheTableColumns{
		
		/**
		 * Built on the first call to getCacheTableColumnMap and then shared by every instance of
		 * this class.
		 */
		protected static HashMap<String, String> cacheTableColumnMap = null;
		protected static final String cacheTableName="cacheTable";
		protected static final String id="id";
		protected static final String content="content";
		protected static final String retrievalDate="retrievalDate";
		protected static final String contentType="contentType";
		protected static final String contentChecksum="contentChecksum";
		protected static final String parameters="parameters";
		protected static final String parameterChecksum="parameterChecksum";
		protected static String[] cacheTableSelectColumns = {id,content,retrievalDate,contentType,parameters,parameterChecksum,contentChecksum}; 
		
		
		/**
		 * Returns the cache columns, each mapped to itself.
		 */
		protected static HashMap<String, String> getCacheTableColumnMap(){
			
			if(cacheTableColumnMap == null){
				cacheTableColumnMap = new HashMap<String, String>();
				
		        cacheTableColumnMap.put(id, id);
		        cacheTableColumnMap.put(content, content);
		        cacheTableColumnMap.put(retrievalDate, retrievalDate);
		        cacheTableColumnMap.put(contentType, contentType);
		        cacheTableColumnMap.put(parameterChecksum, parameterChecksum);
		        cacheTableColumnMap.put(parameters, parameters);
		        cacheTableColumnMap.put(contentChecksum, contentChecksum);
			}
	        return cacheTableColumnMap;
		}
		
		/**
		 * Get a CacheItem from a CursorObject
		 * @param c2	Cursor containing the datafields
		 * @return	The CacheItem
		 */
		public static CacheItem getCacheItemFromCursor(Cursor c2) {
			// Reads fields by column name, so the cursor must contain contentType, content,
			// parameters, id, retrievalDate and contentChecksum.
			CacheItem qItem = new CacheItem(DatabaseDataManager.getIntFromCursorField(c2, contentType), DatabaseDataManager.getStringFromCursorField(c2, content),DatabaseDataManager.getStringFromCursorField(c2, parameters), true);
	        
	        qItem.setId(DatabaseDataManager.getIntFromCursorField(c2, id));
	        qItem.setRetrievalDate(DatabaseDataManager.getDateFromCursorField(c2, retrievalDate));
	        qItem.setContentChecksum(DatabaseDataManager.getStringFromCursorField(c2, contentChecksum));
	        return qItem;
		}
		
	}
	
	
	
	protected ContentValues getCacheItemContentValues(CacheItem cacheItem) {
		ContentValues values = new ContentValues();
		values.put(CacheTableColumns.content, cacheItem.getContent());
		values.put(CacheTableColumns.contentType, cacheItem.getContentType());		
		values.put(CacheTableColumns.contentChecksum, cacheItem.getContentChecksum());		
		// Goes through FixParameter so stored dates share one text form with the limit bound in
		// deleteCacheItems(Date, int).
		values.put(CacheTableColumns.retrievalDate, FixParameter(cacheItem.getRetrievalDate(), DataTypes.date));
		values.put(CacheTableColumns.parameters, cacheItem.getParameters());
		values.put(CacheTableColumns.parameterChecksum, cacheItem.getParameterChecksum());
		
		return values;
	}
	
	
	
	
	public DatabaseDataManagerWithCache(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int DBVersion) {
		super(context, name, factory, DBVersion);
		
	}

	public DatabaseDataManagerWithCache(Context context, String DBName,
			int DBVersion) {
		super(context, DBName, null, DBVersion);
		
	}

	/**
	 * Get the cacheItems of a content type whose parameters match the given checksum
	 * @return	Vector containing the matching cacheItems
	 */

	@Override
	public Vector<CacheItem> getCacheItems(int cacheType, String parameterChecksum){
		Vector<CacheItem> cacheItems = new Vector<CacheItem>();
		// Both values are bound through placeholders, in the order of the argument array below.
		String whereClause = CacheTableColumns.contentType+" = ? AND "+CacheTableColumns.parameterChecksum +" = ?";
		Cursor c = this.Select(CacheTableColumns.cacheTableName,CacheTableColumns.getCacheTableColumnMap() ,CacheTableColumns.cacheTableSelectColumns , whereClause, new String[] {String.valueOf(cacheType),parameterChecksum}, null, null, null);
		// When Select gives no cursor, an empty vector is returned, never null.
		if(c != null){

        	
            while(c.moveToNext()) {
            	cacheItems.addElement(CacheTableColumns.getCacheItemFromCursor(c));
	        		              
            }
            c.close();
		}
		
		return cacheItems;
	}

	/**
	 * Update one of the cacheItem in the database
	 * @param cacheItem
	 * @return Int: The number of rows updated. 
	 */

	@Override
	public int updateCacheItem(CacheItem cacheItem) {
		
		// Matches on id only, so the item must carry the id the database gave it. Every listed
		// column is overwritten with the item's current values.
		return this.Update(CacheTableColumns.cacheTableName, getCacheItemContentValues(cacheItem), CacheTableColumns.id+" = ?", new String[] {String.valueOf(cacheItem.getId())});	
	}

	@Override
	public int deleteCacheItem(CacheItem cacheItem) {
		return this.Delete(CacheTableColumns.cacheTableName, CacheTableColumns.id+" = ?", new String[] {String.valueOf(cacheItem.getId())});
	}

	
	
	/**
	 * Delete cacheItems from database so that only the last most fresh x items remains
	 * @param amountToKeep	The amount of items to save
	 * @return	The amount of deleted items
	 */

	@Override
	public int deleteCacheItems(int amountToKeep, int cacheType) {
		
		// amountToKeep is an int, so only digits enter the SQL. Example: with 5 rows of this type
		// and amountToKeep 3, the subquery returns the 3 newest ids and the other 2 are deleted. 0
		// deletes every row of the type.
		String whereClause = CacheTableColumns.contentType+" = ? AND "+CacheTableColumns.id +" not in (Select "+CacheTableColumns.id+" from "+CacheTableColumns.cacheTableName+" Where "+CacheTableColumns.contentType+" = ?"+
							 " Order by "+CacheTableColumns.retrievalDate+" DESC LIMIT " +amountToKeep+" )";
		
		
				
		// cacheType is bound twice: first for the outer filter, then for the subquery.
		return this.Delete(CacheTableColumns.cacheTableName, whereClause,new String[] { String.valueOf(cacheType), String.valueOf(cacheType)});			
	}

	/**
	 * Delete all cacheItems older than a specified date
	 * @param ageLimit	The date where all items older than that will be deleted
	 * @return	the amount of deleted items
	 */
	@Override
	public int deleteCacheItems(Date ageLimit, int cacheType) {
		// Stored dates and the limit are both in FixParameter's date form. The strict < keeps rows
		// dated exactly at the limit.
		String whereClause = CacheTableColumns.retrievalDate +" < ? "+" AND "+CacheTableColumns.contentType+" = ? ";
				 
		return this.Delete(CacheTableColumns.cacheTableName, whereClause,new String[] {FixParameter(ageLimit, DataTypes.date), String.valueOf(cacheType)});		
	}

	@Override
	public long insertCacheItem(CacheItem cacheItem) {
		return this.Insert(CacheTableColumns.cacheTableName, getCacheItemContentValues(cacheItem), CacheTableColumns.content);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		// IF NOT EXISTS makes this safe to run on a database that already has the table.
		createCacheTable(db);
	}

	@Override
	public void createCacheTable(SQLiteDatabase db)
	{
		StringBuilder str = new StringBuilder();
			str.append("CREATE TABLE IF NOT EXISTS \n");
			str.append(CacheTableColumns.cacheTableName);
			str.append(" ( ");
			str.append(CacheTableColumns.id);
			// With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
			str.append(" INTEGER PRIMARY KEY AUTOINCREMENT, \n");
			str.append(CacheTableColumns.content);
			str.append(" TEXT, \n");
			str.append(CacheTableColumns.retrievalDate);
			str.append(" DATETIME, \n");
			str.append(CacheTableColumns.contentType);
			str.append(" INTEGER, \n");
			str.append(CacheTableColumns.contentChecksum);
			str.append(" TEXT, \n");
			str.append(CacheTableColumns.parameters);
			str.append(" TEXT, \n");
			str.append(CacheTableColumns.parameterChecksum);
			str.append(" TEXT )");
		
		db.execSQL(str.toString());
		
	}

	
	

}
