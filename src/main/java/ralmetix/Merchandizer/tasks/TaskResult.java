/*
 * Outcome a task processor reports: one of the four result codes plus route, route point,
 * employee, answer set and completion time. Processors fill it with setters and pass it to
 * setResult.
 */
package ralmetix.Merchandizer.tasks;

import java.util.Date;
import java.util.UUID;

public class TaskResult
{
	/**
	 * A new instance reads as NONE (0), since int fields start at zero.
	 */
	public static final int UNDO = 3;
	public static final int FAIL = 2;
	public static final int SUCCESS = 1;
	public static final int NONE = 0;
	
	private UUID ReferenceID;
	private UUID EmployeeID;
	private UUID RouteID;
	private UUID RouteLocationID;
	private UUID answersetid;
	private int result;
	/**
	 * Left null by results that stamp no time, such as the undo result from the message processor.
	 */
	private Date DateCompleted;

	public TaskResult()
	{
		
	}
	public TaskResult(UUID referenceID, int result, UUID routeID,
			UUID routeLocationID, UUID employeeID, Date dateCompleted)
	{
		super();
		this.result = result;
		RouteID = routeID;
		RouteLocationID = routeLocationID;
		EmployeeID = employeeID;
		DateCompleted = dateCompleted;
	}
	
	public int getResult()
	{
		return result;
	}
	/**
	 * Expects one of the codes above. No range check is made here.
	 */
	public void setResult(int result)
	{
		this.result = result;
	}
	public UUID getEmployeeID()
	{
		return EmployeeID;
	}
	public void setEmployeeID(UUID employeeID)
	{
		EmployeeID = employeeID;
	}
	public UUID getRouteID()
	{
		return RouteID;
	}
	public void setRouteID(UUID routeID)
	{
		RouteID = routeID;
	}

	public UUID getAnswersetid()
	{
		return answersetid;
	}

	public void setAnswersetid(UUID answersetid)
	{
		this.answersetid = answersetid;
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
	
	
}
