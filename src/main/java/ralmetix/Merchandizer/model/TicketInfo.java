package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * ORMLite table and Gson model for one ticket. Every accessor only reads or writes its own field,
 * so nothing in this class keeps related fields consistent with each other.
 */
@DatabaseTable
public class TicketInfo {
	@DatabaseField
	@Expose
	private String AssignedContactFullName;
	@DatabaseField
	@Expose
	private UUID AssignedContactID;
	@DatabaseField
	@Expose
	private String Code1;
	@DatabaseField
	@Expose
	private String Code2;
	@DatabaseField
	@Expose
	private String Code3;
	/**
	 * Complete and CompleteDate are separate values, and setting one never changes the other.
	 * Create/CreateDate and Update/UpdateDate work the same way.
	 */
	@DatabaseField
	@Expose
	private Date Complete;
	@DatabaseField
	@Expose
	private Date CompleteDate;
	@DatabaseField
	@Expose
	private UUID CompleteUserID;
	@DatabaseField
	@Expose
	private Date Create;
	@DatabaseField
	@Expose
	private Date CreateDate;
	/**
	 * Text form kept beside CreateDate. Nothing derives it from the date, so the two can disagree.
	 * DateFromText and DateTillText behave the same.
	 */
	@DatabaseField
	@Expose
	private String CreateDateText;
	@DatabaseField
	@Expose
	private UUID CreateUserID;
	/**
	 * DateFrom, DateTill, DateTimeFrom and DateTimeTill are four independent values. No check here
	 * makes a "from" come before its "till".
	 */
	@DatabaseField
	@Expose
	private Date DateFrom;
	@DatabaseField
	@Expose
	private String DateFromText;
	@DatabaseField
	@Expose
	private Date DateTill;
	@DatabaseField
	@Expose
	private String DateTillText;
	@DatabaseField
	@Expose
	private Date DateTimeFrom;
	@DatabaseField
	@Expose
	private Date DateTimeTill;
	@DatabaseField
	@Expose
	private String Description;
	@DatabaseField
	@Expose
	private UUID LocationID;
	@DatabaseField
	@Expose
	private String LocationTitle;
	@DatabaseField
	@Expose
	private String Notes;
	/**
	 * Nullable, unlike StatusID. PriorityTitle is stored on its own and is not derived from this
	 * value.
	 */
	@DatabaseField
	@Expose
	private Integer Priority;
	@DatabaseField
	@Expose
	private String PriorityTitle;
	@DatabaseField
	@Expose
	private UUID ReferenceGUID;
	/**
	 * ReferenceID, ReferenceGUID, ReferenceTicketID and ReferenceTypeID are independent nullable
	 * values. Setting one never clears or checks the others.
	 */
	@DatabaseField
	@Expose
	private Integer ReferenceID;
	@DatabaseField
	@Expose
	private UUID ReferenceTicketID;
	@DatabaseField
	@Expose
	private Integer ReferenceTypeID;
	/**
	 * Primitive, so an unset value reads as 0 and cannot be told apart from a real 0.
	 * TicketStatusID behaves the same.
	 */
	@DatabaseField
	@Expose
	private int StatusID;
	/**
	 * Stored as one Java-serialized blob. TicketActionInfo must stay Serializable, and changing
	 * that class can leave existing rows unreadable. The actions also cannot be queried by column.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@Expose
	private TicketActionInfo[]TicketActions;
	/**
	 * TicketDepartmentName is not looked up from this ID; both must be set.
	 */
	@DatabaseField
	@Expose
	private Integer TicketDepartmentID;
	@DatabaseField
	@Expose
	private String TicketDepartmentName;
	/**
	 * Primary key. ORMLite's createOrUpdate and queryForId find rows by this value, so set it
	 * before saving. Saving a ticket whose ID already exists updates that row.
	 */
	@DatabaseField(id=true,unique=true)
	@Expose
	private UUID TicketID;
	@DatabaseField
	@Expose
	private String TicketNo;
	/**
	 * Kept apart from StatusID; no setter copies one into the other.
	 */
	@DatabaseField
	@Expose
	private int TicketStatusID;
	@DatabaseField
	@Expose
	private String TicketStatusTitle;
	@DatabaseField
	@Expose
	private Integer TicketTypeID;
	@DatabaseField
	@Expose
	private String TicketTypeName;
	@DatabaseField
	@Expose
	private String TicketUserName;
	@DatabaseField
	@Expose
	private String Title;
	@DatabaseField
	@Expose
	private Date Update;
	@DatabaseField
	@Expose
	private Date UpdateDate;
	@DatabaseField
	@Expose
	private UUID UpdateUserID;

	/**
	 * @return the ticketID
	 */
	public UUID getTicketID() {
		return TicketID;
	}

	/**
	 * @param ticketID the ticketID to set
	 */
	public void setTicketID(UUID ticketID) {
		TicketID = ticketID;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * @return the ticketNo
	 */
	public String getTicketNo() {
		return TicketNo;
	}

	/**
	 * @param ticketNo the ticketNo to set
	 */
	public void setTicketNo(String ticketNo) {
		TicketNo = ticketNo;
	}

	/**
	 * @return the code1
	 */
	public String getCode1() {
		return Code1;
	}

	/**
	 * @param code1 the code1 to set
	 */
	public void setCode1(String code1) {
		Code1 = code1;
	}

	/**
	 * @return the code2
	 */
	public String getCode2() {
		return Code2;
	}

	/**
	 * @param code2 the code2 to set
	 */
	public void setCode2(String code2) {
		Code2 = code2;
	}

	/**
	 * @return the code3
	 */
	public String getCode3() {
		return Code3;
	}

	/**
	 * @param code3 the code3 to set
	 */
	public void setCode3(String code3) {
		Code3 = code3;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return Description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return Notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		Notes = notes;
	}

	/**
	 * @return the ticketTypeID
	 */
	public Integer getTicketTypeID() {
		return TicketTypeID;
	}

	/**
	 * @param ticketTypeID the ticketTypeID to set
	 */
	public void setTicketTypeID(Integer ticketTypeID) {
		TicketTypeID = ticketTypeID;
	}

	/**
	 * @return the dateFrom
	 */
	public Date getDateFrom() {
		return DateFrom;
	}

	/**
	 * @param dateFrom the dateFrom to set
	 */
	public void setDateFrom(Date dateFrom) {
		DateFrom = dateFrom;
	}

	/**
	 * @return the dateTill
	 */
	public Date getDateTill() {
		return DateTill;
	}

	/**
	 * @param dateTill the dateTill to set
	 */
	public void setDateTill(Date dateTill) {
		DateTill = dateTill;
	}

	/**
	 * @return the dateTimeFrom
	 */
	public Date getDateTimeFrom() {
		return DateTimeFrom;
	}

	/**
	 * @param dateTimeFrom the dateTimeFrom to set
	 */
	public void setDateTimeFrom(Date dateTimeFrom) {
		DateTimeFrom = dateTimeFrom;
	}

	/**
	 * @return the dateTimeTill
	 */
	public Date getDateTimeTill() {
		return DateTimeTill;
	}

	/**
	 * @param dateTimeTill the dateTimeTill to set
	 */
	public void setDateTimeTill(Date dateTimeTill) {
		DateTimeTill = dateTimeTill;
	}

	/**
	 * @return the priority
	 */
	public Integer getPriority() {
		return Priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(Integer priority) {
		Priority = priority;
	}

	/**
	 * @return the ticketStatusID
	 */
	public int getTicketStatusID() {
		return TicketStatusID;
	}

	/**
	 * @param ticketStatusID the ticketStatusID to set
	 */
	public void setTicketStatusID(int ticketStatusID) {
		TicketStatusID = ticketStatusID;
	}

	/**
	 * @return the ticketDepartmentID
	 */
	public Integer getTicketDepartmentID() {
		return TicketDepartmentID;
	}

	/**
	 * @param ticketDepartmentID the ticketDepartmentID to set
	 */
	public void setTicketDepartmentID(Integer ticketDepartmentID) {
		TicketDepartmentID = ticketDepartmentID;
	}

	/**
	 * @return the locationID
	 */
	public UUID getLocationID() {
		return LocationID;
	}

	/**
	 * @param locationID the locationID to set
	 */
	public void setLocationID(UUID locationID) {
		LocationID = locationID;
	}

	/**
	 * @return the assignedContactID
	 */
	public UUID getAssignedContactID() {
		return AssignedContactID;
	}

	/**
	 * @param assignedContactID the assignedContactID to set
	 */
	public void setAssignedContactID(UUID assignedContactID) {
		AssignedContactID = assignedContactID;
	}

	/**
	 * @return the referenceID
	 */
	public Integer getReferenceID() {
		return ReferenceID;
	}

	/**
	 * @param referenceID the referenceID to set
	 */
	public void setReferenceID(Integer referenceID) {
		ReferenceID = referenceID;
	}

	/**
	 * @return the referenceGUID
	 */
	public UUID getReferenceGUID() {
		return ReferenceGUID;
	}

	/**
	 * @param referenceGUID the referenceGUID to set
	 */
	public void setReferenceGUID(UUID referenceGUID) {
		ReferenceGUID = referenceGUID;
	}

	/**
	 * @return the referenceTypeID
	 */
	public Integer getReferenceTypeID() {
		return ReferenceTypeID;
	}

	/**
	 * @param referenceTypeID the referenceTypeID to set
	 */
	public void setReferenceTypeID(Integer referenceTypeID) {
		ReferenceTypeID = referenceTypeID;
	}

	/**
	 * @return the completeDate
	 */
	public Date getCompleteDate() {
		return CompleteDate;
	}

	/**
	 * @param completeDate the completeDate to set
	 */
	public void setCompleteDate(Date completeDate) {
		CompleteDate = completeDate;
	}

	/**
	 * @return the complete
	 */
	public Date getComplete() {
		return Complete;
	}

	/**
	 * @param complete the complete to set
	 */
	public void setComplete(Date complete) {
		Complete = complete;
	}

	/**
	 * @return the completeUserID
	 */
	public UUID getCompleteUserID() {
		return CompleteUserID;
	}

	/**
	 * @param completeUserID the completeUserID to set
	 */
	public void setCompleteUserID(UUID completeUserID) {
		CompleteUserID = completeUserID;
	}

	/**
	 * @return the referenceTicketID
	 */
	public UUID getReferenceTicketID() {
		return ReferenceTicketID;
	}

	/**
	 * @param referenceTicketID the referenceTicketID to set
	 */
	public void setReferenceTicketID(UUID referenceTicketID) {
		ReferenceTicketID = referenceTicketID;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return CreateDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}

	/**
	 * @return the createUserID
	 */
	public UUID getCreateUserID() {
		return CreateUserID;
	}

	/**
	 * @param createUserID the createUserID to set
	 */
	public void setCreateUserID(UUID createUserID) {
		CreateUserID = createUserID;
	}

	/**
	 * @return the updateDate
	 */
	public Date getUpdateDate() {
		return UpdateDate;
	}

	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		UpdateDate = updateDate;
	}

	/**
	 * @return the updateUserID
	 */
	public UUID getUpdateUserID() {
		return UpdateUserID;
	}

	/**
	 * @param updateUserID the updateUserID to set
	 */
	public void setUpdateUserID(UUID updateUserID) {
		UpdateUserID = updateUserID;
	}

	/**
	 * @return the statusID
	 */
	public int getStatusID() {
		return StatusID;
	}

	/**
	 * @param statusID the statusID to set
	 */
	public void setStatusID(int statusID) {
		StatusID = statusID;
	}

	/**
	 * @return the ticketTypeName
	 */
	public String getTicketTypeName() {
		return TicketTypeName;
	}

	/**
	 * @param ticketTypeName the ticketTypeName to set
	 */
	public void setTicketTypeName(String ticketTypeName) {
		TicketTypeName = ticketTypeName;
	}

	/**
	 * @return the createDateText
	 */
	public String getCreateDateText() {
		return CreateDateText;
	}

	/**
	 * @param createDateText the createDateText to set
	 */
	public void setCreateDateText(String createDateText) {
		CreateDateText = createDateText;
	}

	/**
	 * @return the dateFromText
	 */
	public String getDateFromText() {
		return DateFromText;
	}

	/**
	 * @param dateFromText the dateFromText to set
	 */
	public void setDateFromText(String dateFromText) {
		DateFromText = dateFromText;
	}

	/**
	 * @return the dateTillText
	 */
	public String getDateTillText() {
		return DateTillText;
	}

	/**
	 * @param dateTillText the dateTillText to set
	 */
	public void setDateTillText(String dateTillText) {
		DateTillText = dateTillText;
	}

	/**
	 * @return the ticketDepartmentName
	 */
	public String getTicketDepartmentName() {
		return TicketDepartmentName;
	}

	/**
	 * @param ticketDepartmentName the ticketDepartmentName to set
	 */
	public void setTicketDepartmentName(String ticketDepartmentName) {
		TicketDepartmentName = ticketDepartmentName;
	}

	/**
	 * @return the locationTitle
	 */
	public String getLocationTitle() {
		return LocationTitle;
	}

	/**
	 * @param locationTitle the locationTitle to set
	 */
	public void setLocationTitle(String locationTitle) {
		LocationTitle = locationTitle;
	}

	/**
	 * @return the assignedContactFullName
	 */
	public String getAssignedContactFullName() {
		return AssignedContactFullName;
	}

	/**
	 * @param assignedContactFullName the assignedContactFullName to set
	 */
	public void setAssignedContactFullName(String assignedContactFullName) {
		AssignedContactFullName = assignedContactFullName;
	}

	/**
	 * @return the priorityTitle
	 */
	public String getPriorityTitle() {
		return PriorityTitle;
	}

	/**
	 * @param priorityTitle the priorityTitle to set
	 */
	public void setPriorityTitle(String priorityTitle) {
		PriorityTitle = priorityTitle;
	}

	/**
	 * @return the ticketStatusTitle
	 */
	public String getTicketStatusTitle() {
		return TicketStatusTitle;
	}

	/**
	 * @param ticketStatusTitle the ticketStatusTitle to set
	 */
	public void setTicketStatusTitle(String ticketStatusTitle) {
		TicketStatusTitle = ticketStatusTitle;
	}

	/**
	 * @return the ticketUserName
	 */
	public String getTicketUserName() {
		return TicketUserName;
	}

	/**
	 * @param ticketUserName the ticketUserName to set
	 */
	public void setTicketUserName(String ticketUserName) {
		TicketUserName = ticketUserName;
	}

	/**
	 * @return the create
	 */
	public Date getCreate() {
		return Create;
	}

	/**
	 * @param create the create to set
	 */
	public void setCreate(Date create) {
		Create = create;
	}

	/**
	 * @return the update
	 */
	public Date getUpdate() {
		return Update;
	}

	/**
	 * @param update the update to set
	 */
	public void setUpdate(Date update) {
		Update = update;
	}

	/**
	 * @return the ticketActions
	 */
	public TicketActionInfo[] getTicketActions() {
		// Returns the stored array itself, which is null until set. Changing its elements changes
		// this ticket.
		return TicketActions;
	}

	/**
	 * @param ticketActions the ticketActions to set
	 */
	public void setTicketActions(TicketActionInfo[] ticketActions) {
		// Keeps the caller's array reference as is.
		TicketActions = ticketActions;
	}
}
