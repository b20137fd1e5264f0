package ralmetix.AndroidHelper;

/**
 * Shows the connection state: offline or not, network mode and signal strength.
 */
public interface OfflineListener {

    void setIsOffline(boolean isOffline);

    void setNetworkMode(String networkMode);

    void setSignalStrength(String signalStrength);
}
