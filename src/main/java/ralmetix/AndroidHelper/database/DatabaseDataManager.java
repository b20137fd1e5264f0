package ralmetix.AndroidHelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the raw-SQLite databases: table access through the open helper, and the text form
 * (FixParameter) in which dates and flags are stored and compared. That form is an SQL literal:
 * true is stored as 'true' (quotes included) and a date as 'yyyy-MM-dd HH:mm:ss.SSS', which
 * sorts and compares in time order.
 */
public abstract class DatabaseDataManager extends SQLiteOpenHelper {

    public enum DataTypes {
        date, bool
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public DatabaseDataManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The value in its stored form; null stays null.
     */
    public static String FixParameter(Object value, DataTypes type) {
        if (value == null)
            return null;
        switch (type) {
        case date:
            return "'" + new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value) + "'";
        default:
            return "'" + String.valueOf(value) + "'";
        }
    }

    private static String unquote(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
            return value.substring(1, value.length() - 1);
        return value;
    }

    public Cursor Select(String table, HashMap<String, String> columnMap, String[] columns, String where,
            String[] whereArgs, String groupBy, String having, String orderBy) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        builder.setProjectionMap(columnMap);
        return builder.query(getReadableDatabase(), columns, where, whereArgs, groupBy, having, orderBy);
    }

    /**
     * @return the row id, or -1 on an error
     */
    public long Insert(String table, ContentValues values, String nullColumnHack) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int Update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public int Delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    public static String getStringFromCursorField(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static int getIntFromCursorField(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Reads a date stored by FixParameter; null when empty or unreadable.
     */
    public static Date getDateFromCursorField(Cursor cursor, String column) {
        String value = unquote(getStringFromCursorField(cursor, column));
        if (value == null)
            return null;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean getBooleanFromCursorField(Cursor cursor, String column) {
        return Boolean.parseBoolean(unquote(getStringFromCursorField(cursor, column)));
    }
}
