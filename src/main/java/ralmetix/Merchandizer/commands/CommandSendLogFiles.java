/*
 * Command of type COMMAND_SEND_LOG_FILES, built directly or read back from a Parcel.
 */
package ralmetix.Merchandizer.commands;

import android.os.Parcel;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.Merchandizer.CommonHelper;

public class CommandSendLogFiles extends Command {

	public CommandSendLogFiles() {
		super(CommonHelper.CommandType.COMMAND_SEND_LOG_FILES);
		
	}
		
	/**
	 * Restores the command state written to the Parcel.
	 */
	public CommandSendLogFiles(Parcel in) {
		super(in);
	}

}
