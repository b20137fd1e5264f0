package ralmetix.Merchandizer.db;

import com.google.gson.annotations.Expose;

import ralmetix.Merchandizer.CommandResponse;

import java.util.UUID;

/**
 * Pairs a command response with the employee and command IDs it belongs to, for queuing.
 */
public class CommandResponseQueueWrapper {
	@Expose
	private UUID employeeID;
	
	@Expose
	private UUID commandID;
	
	@Expose
	private CommandResponse commandResponse;	

	/**
	 * Gson uses this no-argument constructor when reading queued entries back.
	 */
	public CommandResponseQueueWrapper() {
		
	}
	
	public CommandResponseQueueWrapper(UUID employeeID, UUID commandID, CommandResponse commandResponse) {
		this.employeeID = employeeID;
		this.commandID = commandID;
		this.commandResponse = commandResponse;
	}

	/**
	 * @return the employeeID
	 */
	public UUID getEmployeeID() {
		return employeeID;
	}

	/**
	 * @param employeeID the employeeID to set
	 */
	public void setEmployeeID(UUID employeeID) {
		this.employeeID = employeeID;
	}

	/**
	 * @return the commandID
	 */
	public UUID getCommandID() {
		return commandID;
	}

	/**
	 * @param commandID the commandID to set
	 */
	public void setCommandID(UUID commandID) {
		this.commandID = commandID;
	}

	/**
	 * @return the commandResponse
	 */
	public CommandResponse getCommandResponse() {
		return commandResponse;
	}

	/**
	 * @param commandResponse the commandResponse to set
	 */
	public void setCommandResponse(CommandResponse commandResponse) {
		this.commandResponse = commandResponse;
	}
	
	
}
