/*
 * ORMLite row of the queue table. QueueManager reads it, stores it and updates it through an
 * IQueueDatabaseHelper.
 */
package ralmetix.AndroidHelper.queue;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One offline submission waiting to be sent: its JSON content, the kind of call (itemType) and
 * its priority (higher goes first).
 */
@DatabaseTable(tableName = "queueTable")
public class QueueItem {

    /**
     * The database assigns the id on insert; it is 0 until then, and update and delete find the
     * row by it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String companyName;

    @DatabaseField
    private String content;

    /**
     * getQueueItems sorts on this value, larger values first.
     */
    @DatabaseField
    private int priority;

    /**
     * The second sort key: among equal priorities, earlier dates come first.
     */
    @DatabaseField
    private Date createDate;

    @DatabaseField
    private Date lastAttemptDate;

    @DatabaseField
    private int itemType;

    /**
     * getQueueItems returns only items where this is false.
     */
    @DatabaseField
    private boolean processed;

    /**
     * The no-argument constructor lets ORMLite build items from query results.
     */
    public QueueItem() {
    }

    /**
     * The other fields keep their defaults: priority 0, processed false, no createDate or
     * itemType.
     */
    public QueueItem(String content) {
        this.content = content;
    }

    public QueueItem(String companyName, String content, int priority, Date createDate,
            Date lastAttemptDate, int itemType, boolean processed) {
        this.companyName = companyName;
        this.content = content;
        this.priority = priority;
        this.createDate = createDate;
        this.lastAttemptDate = lastAttemptDate;
        this.itemType = itemType;
        this.processed = processed;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id makes later updates and deletes act on the row with the new id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastAttemptDate() {
        return lastAttemptDate;
    }

    public void setLastAttemptDate(Date lastAttemptDate) {
        this.lastAttemptDate = lastAttemptDate;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
