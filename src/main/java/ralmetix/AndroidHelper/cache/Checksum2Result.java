package ralmetix.AndroidHelper.cache;

import com.google.gson.annotations.Expose;

/**
 * Data of the "checksum2" answer: the changes since the client's checksum, and server commands.
 */
public class Checksum2Result<T, ID> {

    @Expose
    private DataDiff<T, ID> dataDiff;

    @Expose
    private Command[] commands;

    public DataDiff<T, ID> getDataDiff() {
        return dataDiff;
    }

    public Command[] getCommands() {
        return commands;
    }
}
