package ralmetix.AndroidHelper.cache;

/**
 * What a cached request gives back: the raw answer, or for checksum2 the diff, plus the commands
 * that rode on the answer. cacheCallSuccessful turns false when the checksum call failed and the
 * stored copy was returned instead.
 */
public class CacheOperationResult {

    private String operationResultRaw;
    private Command[] commands;
    private DataDiff data;
    private boolean cacheCallSuccessful = true;
    private Exception exception;

    public String getOperationResultRaw() {
        return operationResultRaw;
    }

    public void setOperationResultRaw(String operationResultRaw) {
        this.operationResultRaw = operationResultRaw;
    }

    public Command[] getCommands() {
        return commands;
    }

    public void setCommands(Command[] commands) {
        this.commands = commands;
    }

    public DataDiff getData() {
        return data;
    }

    public void setData(DataDiff data) {
        this.data = data;
    }

    public boolean isCacheCallSuccessful() {
        return cacheCallSuccessful;
    }

    public void setCacheCallSuccessful(boolean cacheCallSuccessful) {
        this.cacheCallSuccessful = cacheCallSuccessful;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
