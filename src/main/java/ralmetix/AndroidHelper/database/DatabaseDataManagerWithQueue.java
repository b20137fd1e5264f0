/*
 * Keeps a queue of QueueItem objects in one SQLite table and converts them to and from rows. The
 * nested column class holds the table and column names plus a lazily built projection map that
 * maps each column to itself. getQueueItems reads rows through Select and turns each cursor row
 * into a QueueItem with getQueueItemFromCursor, while insert and update go the other way through
 * getQueueItemContentValues. Rows are identified by their autoincrement id, so updates and deletes
 * only work on items that already carry the id given by the database.
 */
package ralmetix.AndroidHelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ralmetix.AndroidHelper.queue.IQueueDatabaseHelper;
import ralmetix.AndroidHelper.queue.QueueItem;

import java.util.HashMap;
import java.util.Vector;

public abstract class DatabaseDataManagerWithQueue extends DatabaseDataManager implements IQueueDatabaseHelper<SQLiteDatabase> {

	
	protected static class QueueTableColumns{
		
		/**
		 * Filled on the first call to getQueueTableColumnMap and then shared by every instance of
		 * this class.
		 */
		protected static HashMap<String, String> queueTableColumnMap = null;
		protected static final String queueTableName="queueTable";
		protected static final String id="id";
		protected static final String content="content";
		protected static final String createDate="createDate";
		protected static final String priority="priority";
		protected static final String itemType="itemType";
		protected static final String lastAttemptDate="lastAttemptDate";
		protected static final String sent="sent";
		/**
		 * Projection used by getQueueItems; it must hold every column that getQueueItemFromCursor
		 * reads by name.
		 */
		protected static String[] queueTableSelectColumns = {id,content,createDate,priority,itemType,lastAttemptDate,sent}; 
		
		
		/**
		 * Returns the queue columns, each mapped to itself, for use as the projection map of
		 * Select.
		 */
		protected static HashMap<String, String> getQueueTableColumnMap(){
			
			if(queueTableColumnMap == null){
				queueTableColumnMap = new HashMap<String, String>();
				
		        queueTableColumnMap.put(id, id);
		        queueTableColumnMap.put(content, content);
		        queueTableColumnMap.put(createDate, createDate);
		        queueTableColumnMap.put(priority, priority);
		        queueTableColumnMap.put(itemType, itemType);
		        queueTableColumnMap.put(lastAttemptDate, lastAttemptDate);
		        queueTableColumnMap.put(sent, sent);
			}
	        return queueTableColumnMap;
		}
		
		/**
		 * Get a QueueItem from a CursorObject
		 * @param c2	Cursor containing the datafields
		 * @return	The QueueItem
		 */
		public static QueueItem getQueueItemFromCursor(Cursor c2) {
			// Reads fields by column name, so the cursor must contain all seven queue columns; the
			// sent column becomes the item's processed flag.
			QueueItem qItem = new QueueItem(DatabaseDataManager.getStringFromCursorField(c2, content));
	        qItem.setId(DatabaseDataManager.getIntFromCursorField(c2, id));
	        qItem.setCreateDate(DatabaseDataManager.getDateFromCursorField(c2, createDate));
	        qItem.setPriority(DatabaseDataManager.getIntFromCursorField(c2, priority));
	        qItem.setItemType(DatabaseDataManager.getIntFromCursorField(c2, itemType));
	        qItem.setLastAttemptDate(DatabaseDataManager.getDateFromCursorField(c2, lastAttemptDate));
	        qItem.setProcessed(DatabaseDataManager.getBooleanFromCursorField(c2, sent));
	        return qItem;
		}
		
	}
	
	public DatabaseDataManagerWithQueue(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int DBVersion) {
		super(context, name, factory, DBVersion);
		
	}

	public DatabaseDataManagerWithQueue(Context context, String DBName,
			int DBVersion) {
		super(context, DBName, null, DBVersion);
		
	}

	/**
	 * Get the unsent queueItems in the database
	 * @return	Vector containing the unsent queueItems sorted by priority descending, then by creation date
	 */
	@Override
	public Vector<QueueItem> getQueueItems(){
		Vector<QueueItem> queueItems = new Vector<QueueItem>();
		// Sorting is priority descending, then createDate ascending, so with priorities 2, 5 and 5
		// the two priority-5 items come first, the older of them leading.
		Cursor c = this.Select(QueueTableColumns.queueTableName,QueueTableColumns.getQueueTableColumnMap() ,QueueTableColumns.queueTableSelectColumns , QueueTableColumns.sent+" = ?", new String[] {String.valueOf("'false'")}, null, null, QueueTableColumns.priority+" DESC, "+QueueTableColumns.createDate);
		if(c != null){

        	
            while(c.moveToNext()) {
            	queueItems.addElement(QueueTableColumns.getQueueItemFromCursor(c));
	        		              
            }
            // The cursor is closed once every row is converted; a null cursor simply yields an
            // empty vector.
            c.close();
		}
		
		return queueItems;
	}

	/**
	 * Update one of the queueitem in the database
	 * @param queueItem
	 * @return Int: The number of rows updated. 
	 */
	@Override
	public int updateQueueItem(QueueItem queueItem) {
		
		// Matches the row by id and overwrites all other columns with the item's current values; a
		// row count of 0 means no row had that id.
		return this.Update(QueueTableColumns.queueTableName, getQueueItemContentValues(queueItem), QueueTableColumns.id+" = ?", new String[] {String.valueOf(queueItem.getId())});	
	}

	@Override
	public int deleteQueueItem(QueueItem queueItem) {
		// Only the id matters here; the other fields of the item are ignored.
		return this.Delete(QueueTableColumns.queueTableName, QueueTableColumns.id+" = ?", new String[] {String.valueOf(queueItem.getId())});
	}

	/**
	 * Shared by insert and update so both write the same columns. The id is left out, so the
	 * database assigns it on insert and update never changes it. Dates and the processed flag go
	 * through FixParameter to reach their stored form.
	 */
	protected ContentValues getQueueItemContentValues(QueueItem queueItem) {
		ContentValues values = new ContentValues();
		values.put(QueueTableColumns.content, queueItem.getContent());
		values.put(QueueTableColumns.createDate, FixParameter(queueItem.getCreateDate(), DataTypes.date));
		values.put(QueueTableColumns.priority, queueItem.getPriority());
		values.put(QueueTableColumns.itemType, queueItem.getItemType());
		values.put(QueueTableColumns.lastAttemptDate, FixParameter(queueItem.getLastAttemptDate(), DataTypes.date));
		values.put(QueueTableColumns.sent, FixParameter(queueItem.isProcessed(), DataTypes.bool));
		
		return values;
	}

	@Override
	public long insertQueueItem(QueueItem queueItem) {
		return this.Insert(QueueTableColumns.queueTableName, getQueueItemContentValues(queueItem), "");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		// The table is created with IF NOT EXISTS, so a subclass that calls createQueueTable again
		// after this onCreate does no harm.
		createQueueTable(db);
	}

	@Override
	public void createQueueTable(SQLiteDatabase db)
	{
		StringBuilder str = new StringBuilder();
			str.append("CREATE TABLE IF NOT EXISTS \n");
			str.append(QueueTableColumns.queueTableName);
			str.append(" ( ");
			str.append(QueueTableColumns.id);
			str.append(" INTEGER PRIMARY KEY AUTOINCREMENT, \n");
			str.append(QueueTableColumns.content);
			str.append(" TEXT, \n");
			str.append(QueueTableColumns.createDate);
			str.append(" DATETIME, \n");
			str.append(QueueTableColumns.priority);
			str.append(" INTEGER, \n");
			str.append(QueueTableColumns.itemType);
			str.append(" INTEGER, \n");
			str.append(QueueTableColumns.sent);
			str.append(" BOOLEAN, \n");
			str.append(QueueTableColumns.lastAttemptDate);
			str.append(" DATETIME )");
		
		db.execSQL(str.toString());
		
	}

	
	

}
