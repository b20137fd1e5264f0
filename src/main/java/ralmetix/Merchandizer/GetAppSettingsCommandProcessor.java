package ralmetix.Merchandizer;

import android.content.Context;
import android.preference.PreferenceManager;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.util.UUID;

/**
 * Handles the command that asks for all of the app's settings; answers them as a JSON list of
 * key, value and type.
 */
public class GetAppSettingsCommandProcessor implements CommandProcessor {
	private Context context;
	private String companyName;
	private UUID employeeID;

	public GetAppSettingsCommandProcessor(Context context, String companyName, UUID employeeID, String readerSerial) {
		this.context = context;
		this.companyName = companyName;
		this.employeeID = employeeID;
		// The reader serial travels with the response's call (rs), so it is not repeated here.
	}

	@Override
	public void handleCommand(Command command) {
		command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
		CommandResponse response = new CommandResponse();
		response.setCompanyName(companyName);
		response.setEmployeeID(employeeID);
		response.setResponseCurrentValue(GsonUtils.createGson().toJson(
				PreferenceHelper.getPreferences(PreferenceManager.getDefaultSharedPreferences(context))));
		command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
	}

	@Override
	public boolean canHandleCommand(Command command) {
		return command instanceof CommandObtainAppSettings;
	}
}
