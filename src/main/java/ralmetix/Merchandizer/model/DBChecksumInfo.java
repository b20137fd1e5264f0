/*
 * Plain holder that pairs a list of database items with an ArrayChecksum over UUIDs, so both can
 * be passed or returned together. The no-argument constructor leaves both null until the setters
 * run.
 */
package ralmetix.Merchandizer.model;

import ralmetix.AndroidHelper.cache.ArrayChecksum;

import java.util.List;
import java.util.UUID;

public class DBChecksumInfo<T> {
    private List<T> dbItems;
    private ArrayChecksum<UUID> checksumInfo;

    public List<T> getDbItems() {
        return dbItems;
    }

    public void setDbItems(List<T> dbItems) {
        this.dbItems = dbItems;
    }

    public ArrayChecksum<UUID> getChecksumInfo() {
        return checksumInfo;
    }

    public void setChecksumInfo(ArrayChecksum<UUID> checksumInfo) {
        this.checksumInfo = checksumInfo;
    }

    public DBChecksumInfo() { }

    public DBChecksumInfo(List<T> dbItems, ArrayChecksum<UUID> checksumInfo) {
        this.dbItems = dbItems;
        this.checksumInfo = checksumInfo;
    }
}
