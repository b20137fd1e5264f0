/*
 * Holds one task as a single record that ORMLite stores as a table row keyed by ID, that Gson maps
 * through its @Expose fields, and that Android passes between components as a Parcel. isActive
 * compares StartDate, EndDate, IsDone and LocationID against a date supplied by the caller and
 * returns one of the ACTIVE, EXPIRED or FUTURE codes. The Parcel constructor and writeToParcel
 * form a matched pair and carry only some of the fields, so a parcelled copy is not a full copy.
 * Most other members are plain accessors, and several pairs of them read or write the same field.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Task information.
 */
@DatabaseTable
public class TaskInfo implements Serializable, android.os.Parcelable, ralmetix.AndroidHelper.model.HasChecksum {
    /**
     * Status codes returned by isActive; the class itself stores none of them, and isActive
     * recomputes the code from the dates on each call.
     */
    public static final int ACTIVE = 0;
    public static final int EXPIRED = 1;
    public static final int FUTURE = 2;
    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, so
     * the field order shared by that constructor and writeToParcel also decides what this factory
     * returns.
     */
    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
    /**
     * Primary key of the table row; getiD and getID both return it, and setiD and setID both
     * assign it.
     */
    @Expose
    @DatabaseField(id = true)
    private UUID ID;
    @Expose
    @DatabaseField
    private String checksum;
    @Expose
    @DatabaseField
    private String Title;
    @Expose
    @DatabaseField
    private UUID AnswerSetID;
    @Expose
    @DatabaseField
    private String LocationTitle;
    @Expose
    @DatabaseField
    private String TaskTypeTitle;
    @Expose
    @DatabaseField
    private String AssetTitle;
    @Expose
    @DatabaseField
    private String LocationTypeName;
    @Expose
    @DatabaseField
    private int ReferenceTypeID;
    @DatabaseField
    private int TicketResultAction;
    @DatabaseField
    private int LocalStatus;
    @Expose
    @DatabaseField
    private String Description;
    @Expose
    @DatabaseField
    private String LocationFullPathTitle;
    @Expose
    @DatabaseField
    private int Priority;
    /**
     * Create and Update are stored under the column names DateCreate and DateUpdate rather than
     * their field names, so queries by column name must use those names; Update is not written to
     * the parcel.
     */
    @Expose
    @DatabaseField(columnName = "DateCreate")
    private Date Create;
    @Expose
    @DatabaseField(columnName = "DateUpdate")
    private Date Update;
    @Expose
    @DatabaseField
    private String MessageText;
    @Expose
    @DatabaseField
    private int TaskTypeID;
    @Expose
    @DatabaseField
    private Date StartDate;
    @Expose
    @DatabaseField
    private Date EndDate;
    @Expose
    @DatabaseField
    private boolean IsExpired;
    @Expose
    @DatabaseField
    private boolean IsDone;
    @Expose
    @DatabaseField
    private int TaskResult;
    @Expose
    @DatabaseField
    private UUID EmployeeID;
    @Expose
    @DatabaseField
    private UUID LocationID;
    @Expose
    @DatabaseField
    private int LocationTypeID;
    @Expose
    @DatabaseField
    private UUID RouteID;
    @Expose
    @DatabaseField
    private UUID RouteLocationID;
    @Expose
    @DatabaseField
    private UUID AssetID;
    @Expose
    @DatabaseField
    private UUID ReferenceGUID;
    @Expose
    @DatabaseField
    private int AssetTypeID;
    @Expose
    @DatabaseField
    private UUID QuestionnaireID;
    @Expose
    @DatabaseField
    private boolean IsPostponed;
    @Expose
    @DatabaseField
    private boolean CanEdit;
    @Expose
    @DatabaseField
    private boolean CanMove;
    @Expose
    @DatabaseField
    private boolean CanSkip;
    @Expose
    @DatabaseField
    private boolean CanPostponed;
    @Expose
    @DatabaseField
    private Date MoveDateFrom;
    private boolean redo;
    private boolean undone;
    private List<UUID> RelativeTasks;

    /**
     * ORMLite needs a no-argument constructor to create objects when it reads rows; every field
     * starts at null, 0 or false.
     */
    public TaskInfo() {
    }

    /**
     * Classifies the task for dateNow. A task that has no StartDate and is done is FUTURE, and so
     * is one whose StartDate lies after dateNow; a task with no StartDate that is not done falls
     * through to ACTIVE. dateNow is dereferenced whenever StartDate is set, so it must not be null
     * then. Example with StartDate 09:00 and EndDate 17:00: dateNow 12:00 gives ACTIVE, while
     * dateNow 17:00 or 18:00 gives EXPIRED because the end is exclusive.
     */
    public int isActive(Date dateNow) {
        if (getStartDate() == null && isDone())
            return FUTURE;
        if (getStartDate() != null && getStartDate().after(dateNow))
            return FUTURE;
        // Once StartDate is set and not after dateNow, this condition holds only when dateNow
        // differs from StartDate and either EndDate is missing or dateNow is at or past EndDate; a
        // dateNow exactly equal to StartDate skips it and yields ACTIVE.
        if (getStartDate() != null && (dateNow.compareTo(getStartDate()) != 0 && !dateNow.after(getStartDate())
                || (getEndDate() == null || !dateNow.before(getEndDate())) && dateNow.compareTo(getStartDate()) != 0)) {
            if (getStartDate() == null && !IsDone)
                return ACTIVE;
            // A task with no EndDate stays ACTIVE past its start only while it is not done and has
            // a LocationID. For example, StartDate yesterday, no EndDate, not done and LocationID
            // set gives ACTIVE, while the same task with LocationID null or IsDone true gives
            // EXPIRED.
            if (getEndDate() == null && !IsDone && getLocationID() != null)
                return ACTIVE;
            return EXPIRED;
        }
        // Reached when StartDate is null and the task is not done, when dateNow equals StartDate,
        // or when dateNow lies from StartDate up to but not including EndDate.
        return ACTIVE;
    }

    public int getTaskResult() {
        return TaskResult;
    }

    public void setTaskResult(int taskResult) {
        TaskResult = taskResult;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public UUID getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(UUID employeeID) {
        EmployeeID = employeeID;
    }

    public UUID getRouteID() {
        return RouteID;
    }

    public void setRouteID(UUID routeID) {
        RouteID = routeID;
    }

    public UUID getRouteLocationID() {
        return RouteLocationID;
    }

    public void setRouteLocationID(UUID routeLocationID) {
        RouteLocationID = routeLocationID;
    }

    public UUID getLocationID() {
        return LocationID;
    }

    public void setLocationID(UUID locationID) {
        LocationID = locationID;
    }

    public int getLocationTypeID() {
        return LocationTypeID;
    }

    public void setLocationTypeID(int locationTypeID) {
        LocationTypeID = locationTypeID;
    }


    public UUID getAssetID() {
        return AssetID;
    }

    public void setAssetID(UUID assetID) {
        AssetID = assetID;
    }

    public int getAssetTypeID() {
        return AssetTypeID;
    }

    public void setAssetTypeID(int assetTypeID) {
        AssetTypeID = assetTypeID;
    }

    public UUID getQuestionnaireID() {
        return QuestionnaireID;
    }

    public void setQuestionnaireID(UUID questionnaireID) {
        QuestionnaireID = questionnaireID;
    }

    /**
     * getTaskType and setTaskType use the same TaskTypeID field as getTaskTypeID and
     * setTaskTypeID, so the two pairs can be used interchangeably.
     */
    public int getTaskType() {
        return TaskTypeID;
    }

    public void setTaskType(int taskType) {
        TaskTypeID = taskType;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

    public boolean isExpired() {
        return IsExpired;
    }

    public void setExpired(boolean expired) {
        IsExpired = expired;
    }

    public boolean isDone() {
        return IsDone;
    }

    public void setDone(boolean done) {
        IsDone = done;
    }

    public boolean isPostponed() {
        return IsPostponed;
    }

    public void setPostponed(boolean postponed) {
        IsPostponed = postponed;
    }

    public boolean isCanEdit() {
        return CanEdit;
    }

    public void setCanEdit(boolean canEdit) {
        CanEdit = canEdit;
    }

    public boolean isCanMove() {
        return CanMove;
    }

    public void setCanMove(boolean canMove) {
        CanMove = canMove;
    }

    public boolean isCanSkip() {
        return CanSkip;
    }

    public void setCanSkip(boolean canSkip) {
        CanSkip = canSkip;
    }

    public boolean isCanPostponed() {
        return CanPostponed;
    }

    public void setCanPostponed(boolean canPostponed) {
        CanPostponed = canPostponed;
    }

    public Date getMoveDateFrom() {
        return MoveDateFrom;
    }

    public void setMoveDateFrom(Date moveDateFrom) {
        MoveDateFrom = moveDateFrom;
    }

    /**
     * Implements the identifier accessor of HasChecksum and returns the same ID as getID.
     */
    @Override
    public UUID getiD() {
        return ID;
    }

    public void setiD(UUID iD) {
        this.ID = iD;
    }

    /**
     * Reads must match writeToParcel field for field and type for type. A single shift misreads
     * every later value. Fields not in the parcel come back as null, 0 or false after a round
     * trip. These include StartDate, EndDate, Update and the boolean flags other than IsDone.
     */
    protected TaskInfo(Parcel in) {
        ID = (UUID) in.readSerializable();
        checksum = in.readString();
        Title = in.readString();
        AnswerSetID = (UUID) in.readSerializable();
        LocationTitle = in.readString();
        TaskTypeTitle = in.readString();
        AssetTitle = in.readString();
        LocationTypeName = in.readString();
        ReferenceTypeID = in.readInt();
        TicketResultAction = in.readInt();
        LocalStatus = in.readInt();
        Description = in.readString();
        LocationFullPathTitle = in.readString();
        Priority = in.readInt();
        Create = (Date) in.readSerializable();
        // Description is read a second time to mirror its second write in writeToParcel, and this
        // value replaces the first read; dropping this read on only one side would shift every
        // following field.
        Description = in.readString();
        TaskTypeID = in.readInt();
        LocationID = (UUID) in.readSerializable();
        LocationTypeID = in.readInt();
        ReferenceGUID = (UUID) in.readSerializable();
        QuestionnaireID = (UUID) in.readSerializable();
        // IsDone travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        IsDone = in.readByte() != 0;
    }

    /**
     * Part of HasChecksum; the checksum is stored, exposed to Gson and carried in the parcel like
     * the other fields.
     */
    @Override
    public String getChecksum() {
        return checksum;
    }

    @Override
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public UUID getID() {
        return ID;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence that the Parcel constructor reads, with UUID and Date values going
     * through writeSerializable and IsDone as a byte. A field added here must be read at the same
     * position there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(ID);
        parcel.writeString(checksum);
        parcel.writeString(Title);
        parcel.writeSerializable(AnswerSetID);
        parcel.writeString(LocationTitle);
        parcel.writeString(TaskTypeTitle);
        parcel.writeString(AssetTitle);
        parcel.writeString(LocationTypeName);
        parcel.writeInt(ReferenceTypeID);
        parcel.writeInt(TicketResultAction);
        parcel.writeInt(LocalStatus);
        parcel.writeString(Description);
        parcel.writeString(LocationFullPathTitle);
        parcel.writeInt(Priority);
        parcel.writeSerializable(Create);
        parcel.writeString(Description);
        parcel.writeInt(TaskTypeID);
        parcel.writeSerializable(LocationID);
        parcel.writeInt(LocationTypeID);
        parcel.writeSerializable(ReferenceGUID);
        parcel.writeSerializable(QuestionnaireID);
        parcel.writeByte((byte) (IsDone ? 1 : 0));
    }

    public boolean isUndone() {
        return undone;
    }

    public void setUndone(boolean undone) {
        this.undone = undone;
    }

    public boolean isRedo() {
        return redo;
    }

    public void setRedo(boolean redo) {
        this.redo = redo;
    }

    /**
     * Has the same effect as setiD.
     */
    public void setID(UUID ID) {
        this.ID = ID;
    }

    public int getTaskTypeID() {
        return TaskTypeID;
    }

    public void setTaskTypeID(int taskTypeID) {
        TaskTypeID = taskTypeID;
    }

    /**
     * Returns the list reference itself; it is null unless setRelativeTasks was called on this
     * object, since neither the database mapping nor the parcel fills it.
     */
    public List<UUID> getRelativeTasks() {
        return RelativeTasks;
    }

    public void setRelativeTasks(List<UUID> relativeTasks) {
        RelativeTasks = relativeTasks;
    }

    public Date getCreate() {
        return Create;
    }

    public void setCreate(Date create) {
        Create = create;
    }

    public Date getUpdate() {
        return Update;
    }

    public void setUpdate(Date update) {
        Update = update;
    }

    public UUID getAnswerSetID() {
        return AnswerSetID;
    }

    public void setAnswerSetID(UUID answerSetID) {
        AnswerSetID = answerSetID;
    }

    public String getLocationTitle() {
        return LocationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        LocationTitle = locationTitle;
    }

    public String getTaskTypeTitle() {
        return TaskTypeTitle;
    }

    public void setTaskTypeTitle(String taskTypeTitle) {
        TaskTypeTitle = taskTypeTitle;
    }

    public String getAssetTitle() {
        return AssetTitle;
    }

    public void setAssetTitle(String assetTitle) {
        AssetTitle = assetTitle;
    }

    public String getLocationTypeName() {
        return LocationTypeName;
    }

    public void setLocationTypeName(String locationTypeName) {
        LocationTypeName = locationTypeName;
    }

    public int getReferenceTypeID() {
        return ReferenceTypeID;
    }

    public void setReferenceTypeID(int referenceTypeID) {
        ReferenceTypeID = referenceTypeID;
    }

    public int getTicketResultAction() {
        return TicketResultAction;
    }

    public void setTicketResultAction(int ticketResultAction) {
        TicketResultAction = ticketResultAction;
    }

    public int getLocalStatus() {
        return LocalStatus;
    }

    public void setLocalStatus(int localStatus) {
        LocalStatus = localStatus;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLocationFullPathTitle() {
        return LocationFullPathTitle;
    }

    public void setLocationFullPathTitle(String locationFullPathTitle) {
        LocationFullPathTitle = locationFullPathTitle;
    }

    public UUID getReferenceGUID() {
        return ReferenceGUID;
    }

    public void setReferenceGUID(UUID referenceGUID) {
        ReferenceGUID = referenceGUID;
    }
}
