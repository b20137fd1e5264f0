package ralmetix.AndroidHelper.cache;

/**
 * Told when a command has been handled; R is the response type of the application.
 */
public interface CommandHandlingFinishedListener<R> {

    void onCommandHandlingFinished(Command command, R response);
}
