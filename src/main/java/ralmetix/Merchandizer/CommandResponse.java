/*
 * Plain holder of a command's answer. The processors fill in company, employee and the current
 * value, sometimes the previous one too. The receiver's notifier then serializes it with Gson into
 * the queued response.
 */
package ralmetix.Merchandizer;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * What the device answers to a command: the setting's value now and before, or the result text.
 */
public class CommandResponse {
	@Expose
	private String companyName;
	@Expose
	private UUID employeeID;
	@Expose
	private String responseCurrentValue;
	/**
	 * Most processors shown leave this null. GPS tracking sets it to the setting's value before
	 * the change.
	 */
	@Expose
	private String responsePreviousValue;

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

	public String getResponseCurrentValue() {
		return responseCurrentValue;
	}

	public void setResponseCurrentValue(String responseCurrentValue) {
		this.responseCurrentValue = responseCurrentValue;
	}

	public String getResponsePreviousValue() {
		return responsePreviousValue;
	}

	public void setResponsePreviousValue(String responsePreviousValue) {
		this.responsePreviousValue = responsePreviousValue;
	}
}
