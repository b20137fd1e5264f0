package ralmetix.Merchandizer.commands;

import android.os.Parcel;

import ralmetix.AndroidHelper.cache.Command;

public class CommandSendLogFiles extends Command {

	public CommandSendLogFiles() {
		// Fixed command code 110. The Parcel constructor rebuilds the command from a parcel.
		super(110);
		
	}
		
	public CommandSendLogFiles(Parcel in) {
		super(in);
	}

}
