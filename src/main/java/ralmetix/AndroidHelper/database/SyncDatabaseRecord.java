/*
 * Maps the single sync-schedule row for ORMLite: a UUID key, the time of the last sync, and the
 * period in days that the database helper compares against elapsed days.
 */
package ralmetix.AndroidHelper.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class SyncDatabaseRecord {


    /**
     * Primary key, so queryForId and createOrUpdate find the row by this UUID.
     */
    @DatabaseField(id = true)
    private UUID ID;

    @DatabaseField
    private Date lastSync;

    @DatabaseField
    private  int syncPeriod;


    public UUID getID() {
        return ID;
    }

    public void setID(UUID ID) {
        this.ID = ID;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public int getSyncPeriod() {
        return syncPeriod;
    }

    public void setSyncPeriod(int syncPeriod) {
        this.syncPeriod = syncPeriod;
    }
}
