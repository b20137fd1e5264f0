/*
 * Record of a task's result and status, with every field marked @Expose for Gson. Under Gson's
 * default naming, the capitalized field names become the JSON keys. One constructor fills the
 * status and reference fields. The rest, including message text, expiry, postponement and the GUID
 * fields, are set one by one through setters.
 */
package ralmetix.Merchandizer.tasks;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

public class TaskResultInfo
{
	@Expose
	private UUID TaskID;
	@Expose
	private String MessageText;
	@Expose
	private boolean IsExpired;
	@Expose
	private boolean IsDone;
	@Expose
	private boolean IsPostponed;
	@Expose
	private Date MovedFrom;
	/**
	 * Holds one of the TaskResult codes (0 to 3), not a TaskResult object.
	 */
	@Expose
	private int TaskResult;
	
	@Expose
	private UUID RouteID;
	@Expose
	private UUID RouteLocationID;
	@Expose
	private UUID AnswerSetID;
	@Expose
	private UUID ReferenceID;
	@Expose
	private Date DateCompleted;
	@Expose
	private UUID EmployeeID;
	
	@Expose
	private UUID ReferenceGUID;
	@Expose
	private String TaskResultTags;
	@Expose
	private UUID ReferenceResultGUID;
	

	/**
	 * No-argument constructor leaves references null, booleans false and TaskResult at 0, which is
	 * NONE.
	 */
	public TaskResultInfo()
	{
		
	}
	
	/**
	 * Leaves message text, expiry, postponement, move date, route point, answer set and the GUID
	 * and tags fields at their defaults of null or false.
	 */
	public TaskResultInfo(UUID taskID, boolean isdone, int taskresult, UUID routeID,
			UUID employeeID, UUID refid, Date datecompleted)
	{
		super();
		TaskID = taskID;
		IsDone = isdone;
		TaskResult = taskresult;
		RouteID = routeID;
		EmployeeID = employeeID;
		ReferenceID = refid;
		DateCompleted = datecompleted;
	}
	
	public UUID getTaskID()
	{
		return TaskID;
	}
	public void setTaskID(UUID taskID)
	{
		TaskID = taskID;
	}
	public String getMessageText()
	{
		return MessageText;
	}
	public void setMessageText(String messageText)
	{
		MessageText = messageText;
	}
	public boolean isExpired()
	{
		return IsExpired;
	}
	public void setExpired(boolean isExpired)
	{
		IsExpired = isExpired;
	}
	public boolean isDone()
	{
		return IsDone;
	}
	public void setDone(boolean isDone)
	{
		IsDone = isDone;
	}
	public boolean isPostponed()
	{
		return IsPostponed;
	}
	public void setPostponed(boolean isPostponed)
	{
		IsPostponed = isPostponed;
	}
	public Date getMovedFrom()
	{
		return MovedFrom;
	}
	public void setMovedFrom(Date movedFrom)
	{
		MovedFrom = movedFrom;
	}
	public int getTaskResult()
	{
		return TaskResult;
	}
	/**
	 * Takes a TaskResult code, such as SUCCESS (1) or UNDO (3).
	 */
	public void setTaskResult(int taskResult)
	{
		TaskResult = taskResult;
	}
	public UUID getRouteID()
	{
		return RouteID;
	}
	public void setRouteID(UUID routeID)
	{
		RouteID = routeID;
	}
	public UUID getRouteLocationID()
	{
		return RouteLocationID;
	}
	public void setRouteLocationID(UUID routeLocationID)
	{
		RouteLocationID = routeLocationID;
	}
	public UUID getEmployeeID()
	{
		return EmployeeID;
	}
	public void setEmployeeID(UUID employeeID)
	{
		EmployeeID = employeeID;
	}
	public UUID getAnswerSetID()
	{
		return AnswerSetID;
	}

	public void setAnswerSetID(UUID answerSetID)
	{
		AnswerSetID = answerSetID;
	}

	public UUID getReferenceID()
	{
		return ReferenceID;
	}

	public void setReferenceID(UUID referenceID)
	{
		ReferenceID = referenceID;
	}

	public Date getDateCompleted()
	{
		return DateCompleted;
	}

	public void setDateCompleted(Date dateCompleted)
	{
		DateCompleted = dateCompleted;
	}

	public UUID getReferenceResultGUID()
	{
		return ReferenceResultGUID;
	}

	public void setReferenceResultGUID(UUID ReferenceResultID)
	{
		this.ReferenceResultGUID = ReferenceResultID;
	}

	public UUID getReferenceGUID()
	{
		return ReferenceGUID;
	}

	public void setReferenceGUID(UUID ReferenceGuid)
	{
		this.ReferenceGUID = ReferenceGuid;
	}

	public String getTaskResultTags()
	{
		return TaskResultTags;
	}

	public void setTaskResultTags(String TaskResultTags)
	{
		this.TaskResultTags = TaskResultTags;
	}	
}
