package ralmetix.AndroidHelper.cache;

/**
 * Handles the server commands it says it can handle.
 */
public interface CommandProcessor {

    boolean canHandleCommand(Command command);

    void handleCommand(Command command);
}
