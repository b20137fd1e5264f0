package ralmetix.AndroidHelper.webservices;

/**
 * Receives the byte counts of every response a WebServiceClient gets, per day.
 */
public interface ITrafficLogger<T> {

    /**
     * The record of the current day, created when there is none yet.
     */
    TrafficRecord getTodaysRecord();

    void addIncomingByteCount(TrafficRecord record, long byteCount);

    void addOutgoingByteCount(TrafficRecord record, long byteCount);
}
