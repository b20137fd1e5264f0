/*
 * Processes the send-log-files command in two phases. handleCommand writes cache and queue dumps
 * to the logs and starts a FileUploader. onUploadFinish then reports the resulting zip name
 * through the command's finished listener and deletes the zip. The command and response fields
 * carry the state between these two calls.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.AndroidHelper.cache.Command;
import ralmetix.AndroidHelper.cache.CommandProcessor;
import ralmetix.Merchandizer.commands.CommandSendLogFiles;

import java.util.UUID;

/**
 * Handles the command that backs up the cache and queue items and uploads the log files.
 */
public class SendLogFilesCommandProcessor implements CommandProcessor, FileUploader.onUploadFinishListener {

	private Context context;
	private UUID employeeID;
	private String companyName;
	private CommandResponse response;
	private Command command;

	public SendLogFilesCommandProcessor(Context context, UUID employeeID, String companyName) {
		this.context = context;
		this.employeeID = employeeID;
		this.companyName = companyName;
	}

	@Override
	public void handleCommand(Command command) {

		this.command = command;

		try {

			// The receiver's notifier is attached first, so both the failure path here and
			// onUploadFinish have a listener to report to.
			command.setCommandHandlingFinishedListener(CommandReceiver.getInstance().new CommandHandlingFinishedNotifier());
			this.response = new CommandResponse();

			response.setCompanyName(this.companyName);
			response.setEmployeeID(this.employeeID);

			// The dumps run before the upload so the zipped log folder already holds the current
			// cache and queue contents.
			CommonHelper.getCacheLogger(this.context).backupCacheItems();

			CommonHelper.getQueueItemLogger(this.context).backUpQueueItems();

			new FileUploader(CommonHelper.getLogFolderPath(), CommonHelper.getZipFileExport(this.context), this, command.getID().toString()).execute();

		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the command is still answered, without a zip name, so its handling
			// completes.
			if (command.getCommandHandlingFinishedListener() != null) {
				command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);
			}
		}

	}

	@Override
	public boolean canHandleCommand(Command command) {
		return command instanceof CommandSendLogFiles;
	}

	@Override
	public void onUploadFinish(FileUploader.FileUploadResult result) {

		// A null result or missing zip name leaves the response without a current value, but the
		// listener is still notified.
		if (result != null && result.getZipFileName() != null) {
			response.setResponseCurrentValue(result.getZipFileName());
		}

		// Notifies before deleting, so the zip name is reported even though the file is removed
		// right after.
		command.getCommandHandlingFinishedListener().onCommandHandlingFinished(command, response);

		if (result != null && result.getZipFileName() != null) {
			CommonHelper.deleteFileWithName(result.getZipFileName());
		}

	}
}
