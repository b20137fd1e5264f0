/*
 * Record of one completed questionnaire session. It holds the questionnaire ID, the location,
 * employee, route, asset and task it was answered for, the start and end times, the answers and
 * the skipped questions. Every field is @Expose, so the whole object takes part in Gson
 * serialization. Only ID has a database annotation, and the class carries no @DatabaseTable.
 */
package ralmetix.Questionnaires.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.UUID;

public class QuestionnaireAnswers {

    /**
     * Not set by the long constructor; a caller must assign it separately.
     */
    @Expose
    @DatabaseField(id = true)
    private UUID ID;
    @Expose
    private UUID QuestionnaireID;
    @Expose
    private Date StartedTime;
    @Expose
    private Date EndedTime;
    /**
     * Stored as given; nothing here derives it from StartedTime and EndedTime.
     */
    @Expose
    private Double Duration;
    @Expose
    private QuestionnaireAnswer[] Answers;
    @Expose
    private UUID LocationID;
    @Expose
    private UUID EmployeeID;
    @Expose
    private UUID RouteID;
    @Expose
    private UUID AssetID;
    @Expose
    private UUID TaskID; //for Task
    /**
     * Primitive, so it is false unless set, even when TaskID holds a value.
     */
    @Expose
    private boolean isForTask; // check if this Qnsnr answers for task or not
    @Expose
    private SkippedQuestion[] SkippedQuestions;
    /**
     * Primitive int, so it defaults to 0 when never set.
     */
    @Expose
    private int ticketAction; // Action type of ticket

    public UUID getID() {
        return ID;
    }

    public void setID(UUID id) {
        this.ID = id;
    }

    public UUID getQuestionnaireID() {
        return QuestionnaireID;
    }

    public void setQuestionnaireID(UUID questionnaireID) {
        QuestionnaireID = questionnaireID;
    }

    public Date getStartedTime() {
        return StartedTime;
    }

    public void setStartedTime(Date startedTime) {
        StartedTime = startedTime;
    }

    public Date getEndedTime() {
        return EndedTime;
    }

    public void setEndedTime(Date endedTime) {
        EndedTime = endedTime;
    }

    public Double getDuration() {
        return Duration;
    }

    public void setDuration(Double duration) {
        Duration = duration;
    }

    public QuestionnaireAnswer[] getAnswers() {
        return Answers;
    }

    public void setAnswers(QuestionnaireAnswer[] answers) {
        Answers = answers;
    }

    public SkippedQuestion[] getSkippedQuestions() {
        return SkippedQuestions;
    }

    public void setSkippedQuestions(SkippedQuestion[] skippedQuestions) {
        SkippedQuestions = skippedQuestions;
    }

    public UUID getLocationID() {
        return LocationID;
    }

    public void setLocationID(UUID locationID) {
        LocationID = locationID;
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

    public UUID getAssetID() {
        return AssetID;
    }

    public void setAssetID(UUID assetID) {
        AssetID = assetID;
    }

    public boolean isForTask() {
        return isForTask;
    }

    public void setForTask(boolean forTask) {
        isForTask = forTask;
    }

    public int getTicketAction() {
        return ticketAction;
    }

    public void setTicketAction(int ticketAction) {
        this.ticketAction = ticketAction;
    }

    public UUID getTaskID() {
        return TaskID;
    }

    public void setTaskID(UUID taskID) {
        TaskID = taskID;
    }

    public QuestionnaireAnswers() {
    }

    /**
     * The Answer[] is stored in a QuestionnaireAnswer[] field, so Answer must be a subtype of
     * QuestionnaireAnswer. The array keeps its runtime type Answer[], so storing any other
     * QuestionnaireAnswer subtype into it would throw ArrayStoreException. ID, RouteID, AssetID,
     * TaskID and SkippedQuestions stay null.
     */
    public QuestionnaireAnswers(UUID questionnaireID, Date startTime, Date endTime, Double duration, Answer[] answers, UUID locationID, UUID employeeID) {
        this.QuestionnaireID = questionnaireID;
        this.StartedTime = startTime;
        this.EndedTime = endTime;
        this.Duration = duration;
        this.Answers = answers;
        this.LocationID = locationID;
        this.EmployeeID = employeeID;
    }

}
