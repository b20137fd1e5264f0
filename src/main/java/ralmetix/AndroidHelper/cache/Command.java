package ralmetix.AndroidHelper.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * Base of the commands the server sends along with its answers ({"ID":"...","CommandType":20,
 * "EventType":0,...}). Subclasses add their fields and codes.
 */
public class Command implements Parcelable {

    @Expose
    private UUID iD;

    @Expose
    private int commandType;

    @Expose
    private int eventType;

    /**
     * Not serialized; set by whoever handles the command.
     */
    private transient CommandHandlingFinishedListener<?> commandHandlingFinishedListener;

    public Command(int commandType) {
        this.commandType = commandType;
    }

    public Command(Parcel in) {
        String id = in.readString();
        iD = id != null ? UUID.fromString(id) : null;
        commandType = in.readInt();
        eventType = in.readInt();
    }

    public UUID getID() {
        return iD;
    }

    public void setID(UUID iD) {
        this.iD = iD;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Raw type, so callers can pass their own response type to onCommandHandlingFinished.
     */
    @SuppressWarnings("rawtypes")
    public CommandHandlingFinishedListener getCommandHandlingFinishedListener() {
        return commandHandlingFinishedListener;
    }

    public void setCommandHandlingFinishedListener(CommandHandlingFinishedListener<?> listener) {
        this.commandHandlingFinishedListener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iD != null ? iD.toString() : null);
        dest.writeInt(commandType);
        dest.writeInt(eventType);
    }
}
