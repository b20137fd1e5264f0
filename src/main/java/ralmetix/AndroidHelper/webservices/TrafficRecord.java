/*
 * ORMLite row and Gson object for one day's traffic counts; ORMDbHelperCacheQueueTraffic finds it
 * by createDate and adds byte counts to it.
 */
package ralmetix.AndroidHelper.webservices;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Bytes received and sent on one day. sentDate stays null until the record has been submitted.
 */
@DatabaseTable(tableName = "TrafficRecord")
public class TrafficRecord {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Midnight of the day the record counts.
     */
    @Expose
    @DatabaseField
    private Date createDate;

    /**
     * getTrafficRecordsUpToDate selects only rows where this is null; once it is set and saved,
     * the row drops out of that selection.
     */
    @Expose
    @DatabaseField
    private Date sentDate;

    /**
     * A running total that grows by each count addIncomingByteCount receives.
     */
    @Expose
    @DatabaseField
    private long totalIncomingByteCount;

    @Expose
    @DatabaseField
    private long totalOutgoingByteCount;

    /**
     * The no-argument constructor lets ORMLite build records from query results.
     */
    public TrafficRecord() {
    }

    public TrafficRecord(Date createDate) {
        this.createDate = createDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public long getTotalIncomingByteCount() {
        return totalIncomingByteCount;
    }

    public void setTotalIncomingByteCount(long totalIncomingByteCount) {
        this.totalIncomingByteCount = totalIncomingByteCount;
    }

    public long getTotalOutgoingByteCount() {
        return totalOutgoingByteCount;
    }

    public void setTotalOutgoingByteCount(long totalOutgoingByteCount) {
        this.totalOutgoingByteCount = totalOutgoingByteCount;
    }
}
