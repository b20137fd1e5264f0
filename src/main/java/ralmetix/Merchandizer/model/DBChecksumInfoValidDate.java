/*
 * Extends DBChecksumInfo with an UpdateDate that callers set and read alongside the items and
 * checksum.
 */
package ralmetix.Merchandizer.model;

import java.util.Date;

public class DBChecksumInfoValidDate<T> extends DBChecksumInfo {
    private Date UpdateDate;

    public Date getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(Date updateDate) {
        UpdateDate = updateDate;
    }
}
