/*
 * Holds one ticket action as an ORMLite table row keyed by TicketActionID, and Gson also maps the
 * fields marked @Expose. Every field has a plain getter and setter, and no method computes
 * anything.
 */
package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Ticket Action Information
 */
@DatabaseTable
public class TicketActionInfo implements Serializable
{
    /**
     * Primary key; ORMLite finds and updates the row by this value, and unique adds a uniqueness
     * constraint on the column.
     */
    @Expose
    @DatabaseField(id = true, unique = true)
    private UUID TicketActionID;//	Ticket Action ID
    @Expose
    @DatabaseField
    private UUID TicketID;//	Ticket ID
    @Expose
    @DatabaseField
    private String Title;//	string	Ticket Action
    @Expose
    @DatabaseField
    private String Description;//	string	Ticket Action Description
    /**
     * Declared as Integer rather than int, so it stays null when a source omits it; the getter
     * returns that null, and unboxing it into an int throws NullPointerException. StatusID is a
     * plain int and defaults to 0 instead.
     */
    @Expose
    @DatabaseField
    private Integer TicketActionTypeID;//	int	Ticket Action Type ID
    @Expose
    @DatabaseField
    private String Notes;// string	Ticket Action Notes
    @Expose
    @DatabaseField
    private Date DateFrom;
    @Expose
    @DatabaseField
    private Date DateTill;
    @Expose
    @DatabaseField
    private UUID AnswerSetID;//Answer Set ID
    @Expose
    @DatabaseField
    private Date CreateDate;// datetime	Create Date
    @Expose
    @DatabaseField
    private UUID CreateUserID;// Create UserID
    @Expose
    @DatabaseField
    private Date UpdateDate;// datetime	Update Date
    @Expose
    @DatabaseField
    private UUID UpdateUserID;// Update UserID
    @Expose
    @DatabaseField
    private int StatusID;//	int	Status ID
    /**
     * Create is stored in a column named DateCreate, separate from the CreateDate column, so the
     * two dates can differ and each must be set on its own.
     */
    @Expose
    @DatabaseField(columnName = "DateCreate")
    private Date Create;// datetime	Create Date
    @Expose
    private String CreateUserName;//	string	Create User Name
    @Expose
    private UUID QuestionnaireID;//	Questionnaire ID
    @Expose
    private String QuestionnaireTitle;//	string	Questionnaire Title

    public UUID getTicketActionID() {
        return TicketActionID;
    }

    public void setTicketActionID(UUID ticketActionID) {
        TicketActionID = ticketActionID;
    }

    public UUID getTicketID() {
        return TicketID;
    }

    public void setTicketID(UUID ticketID) {
        TicketID = ticketID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Integer getTicketActionTypeID() {
        return TicketActionTypeID;
    }

    public void setTicketActionTypeID(Integer ticketActionTypeID) {
        TicketActionTypeID = ticketActionTypeID;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public Date getDateFrom() {
        return DateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        DateFrom = dateFrom;
    }

    public Date getDateTill() {
        return DateTill;
    }

    public void setDateTill(Date dateTill) {
        DateTill = dateTill;
    }

    public UUID getAnswerSetID() {
        return AnswerSetID;
    }

    public void setAnswerSetID(UUID answerSetID) {
        AnswerSetID = answerSetID;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(Date createDate) {
        CreateDate = createDate;
    }

    public UUID getCreateUserID() {
        return CreateUserID;
    }

    public void setCreateUserID(UUID createUserID) {
        CreateUserID = createUserID;
    }

    public Date getUpdateDate() {
        return UpdateDate;
    }

    public void setUpdateDate(Date updateDate) {
        UpdateDate = updateDate;
    }

    public UUID getUpdateUserID() {
        return UpdateUserID;
    }

    public void setUpdateUserID(UUID updateUserID) {
        UpdateUserID = updateUserID;
    }

    public int getStatusID() {
        return StatusID;
    }

    public void setStatusID(int statusID) {
        StatusID = statusID;
    }

    /**
     * Returns the field mapped to the DateCreate column, not CreateDate from getCreateDate.
     */
    public Date getCreate() {
        return Create;
    }

    public void setCreate(Date create) {
        Create = create;
    }

    public String getCreateUserName() {
        return CreateUserName;
    }

    public void setCreateUserName(String createUserName) {
        CreateUserName = createUserName;
    }

    /**
     * QuestionnaireID has no database column, so this returns null for an object loaded from the
     * table unless the field was set after loading.
     */
    public UUID getQuestionnaireID() {
        return QuestionnaireID;
    }

    public void setQuestionnaireID(UUID questionnaireID) {
        QuestionnaireID = questionnaireID;
    }

    public String getQuestionnaireTitle() {
        return QuestionnaireTitle;
    }

    public void setQuestionnaireTitle(String questionnaireTitle) {
        QuestionnaireTitle = questionnaireTitle;
    }
}
