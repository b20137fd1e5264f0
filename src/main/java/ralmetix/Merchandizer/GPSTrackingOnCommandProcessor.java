/*
 * Handles tracking on and off in order. It records the previous gpsTrackingEnabled value, stores
 * the new one, then starts or stops location tracking. Both old and new values go back through the
 * receiver's notifier.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.AndroidHelper.preferences.PreferenceHelper;

import java.util.UUID;

/**
 * Handles the commands that turn GPS tracking on and off; the choice is kept in the setting
 * gpsTrackingEnabled, which the next login reads too.
 */
public class GPSTrackingOnCommandProcessor implements CommandProcessor {
	private Context context;
	private UUID employeeID;
	private String companyName;

	public GPSTrackingOnCommandProcessor(Context context, UUID employeeID, String companyName) {
		this.context = context;
		this.employeeID = employeeID;
		this.companyName = companyName;
	}

	@Override
	public void handleCommand(Command command) {
		command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
		CommandResponse response = new CommandResponse();
		response.setCompanyName(companyName);
		response.setEmployeeID(employeeID);
		boolean on = command instanceof CommandGPSTrackingON;
		response.setResponsePreviousValue(String.valueOf(PreferenceHelper.getPreferenceBooleanValue(context, "gpsTrackingEnabled")));
		// The preference is written before tracking changes, so it keeps the commanded value even
		// if starting or stopping throws.
		PreferenceHelper.editPreference(context, "gpsTrackingEnabled", on);
		try {
			if (on) {
				// gpsTrackingUpdateInterval is stored as a string. A non-numeric value makes
				// parseLong throw, the catch below absorbs it, and the response still reports
				// true.
				CommonHelper.startLocationTracking(context,
						Long.parseLong(PreferenceHelper.getPreferenceStringValue(context, "gpsTrackingUpdateInterval")), true);
			} else {
				CommonHelper.stopLocationTracking(context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The current value is the commanded state, not whether tracking actually started.
		response.setResponseCurrentValue(String.valueOf(on));
		command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
	}

	@Override
	public boolean canHandleCommand(Command command) {
		return command instanceof CommandGPSTrackingON || command instanceof CommandGPSTrackingOFF;
	}
}
