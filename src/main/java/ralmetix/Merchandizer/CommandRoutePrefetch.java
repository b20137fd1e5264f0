/*
 * Command carrying a date range, plus the company and employee, for a route prefetch, with a
 * getter and setter for each. The four @Expose fields form the serialized payload.
 */
package ralmetix.Merchandizer;

import com.google.gson.annotations.Expose;

import ralmetix.AndroidHelper.cache.Command;

import java.util.Date;
import java.util.UUID;

/**
 * Fetches the routes of a date range, with all they need, into the database.
 */
public class CommandRoutePrefetch extends Command {
	@Expose
	private Date startDate;
	@Expose
	private Date endDate;
	@Expose
	private String companyName;
	@Expose
	private UUID employeeID;
	/**
	 * Gson skips transient fields, so the progress listener is never part of the payload. It stays
	 * null until it is set on the object after construction or deserialization.
	 */
	private transient OnCommandHandlingProgressListener onCommandHandlingProgressListener;

	public CommandRoutePrefetch() {
		super(CommonHelper.CommandType.COMMAND_ROUTE_PREFETCH);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public UUID getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(UUID employeeID) {
		this.employeeID = employeeID;
	}

	public OnCommandHandlingProgressListener getOnCommandHandlingProgressListener() {
		return onCommandHandlingProgressListener;
	}

	public void setOnCommandHandlingProgressListener(OnCommandHandlingProgressListener onCommandHandlingProgressListener) {
		this.onCommandHandlingProgressListener = onCommandHandlingProgressListener;
	}
}
