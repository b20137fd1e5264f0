package ralmetix.AndroidHelper.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.io.IOException;

/**
 * Base of the application's ORMLite databases: keeps the context and the database name.
 */
public abstract class ORMDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final Context context;
    private final String databaseName;

    public ORMDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
        this.databaseName = databaseName;
    }

    public Context getContext() {
        return context;
    }

    /**
     * True when the database file is already on the device.
     */
    public boolean databaseExists() {
        return context.getDatabasePath(databaseName).exists();
    }

    /**
     * Opens the database for writing, which creates it (onCreate) or upgrades it (onUpgrade) when
     * needed.
     */
    public void createDataBase() throws IOException {
        getWritableDatabase();
    }
}
