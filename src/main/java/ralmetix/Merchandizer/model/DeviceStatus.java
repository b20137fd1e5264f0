/*
 * Snapshot of device state such as battery, signal, cell, network mode, user and position, meant
 * for JSON through Gson; unlike the other device models it is not Parcelable. The boxed Integer
 * and Double fields can stay null, so a status can carry only the readings that are known.
 */
package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;

public class DeviceStatus {
    @Expose
    private Integer enabledFeatures;
    @Expose
    private Integer  batteryLevel;
    @Expose
    private Integer  signalStrength;
    /**
     * Gson serializes fields, not accessors, so the JSON key comes from this field name, while the
     * accessors are named getCellId and setCellID.
     */
    @Expose
    private String  cellID;
    @Expose
    private String  networkMode;
    /**
     * Backs getAppVersion and setAppVersion; the JSON key follows the field name clientVersion,
     * not the accessor name.
     */
    @Expose
    private String clientVersion;
    @Expose
    private String Username;
    /**
     * Latitude and longitude are separate boxed doubles, so either can be null on its own.
     */
    @Expose
    private Double Lat;
    @Expose
    private Double Lng;
    @Expose
    private String connectionType;

    public DeviceStatus() {
    }

    /**
     * Fills every field except connectionType, which stays null until setConnectionType is called;
     * appVersion is stored in clientVersion and cellId in cellID.
     */
    public DeviceStatus(Integer enabledFeatures, Integer batteryLevel, Integer signalStrength, String cellId, String networkMode, String appVersion, String username, Double lat, Double lng) {
        this.enabledFeatures = enabledFeatures;
        this.batteryLevel = batteryLevel;
        this.signalStrength = signalStrength;
        this.cellID = cellId;
        this.networkMode = networkMode;
        this.clientVersion = appVersion;
        this.Username = username;
        this.Lat = lat;
        this.Lng = lng;
    }

    public Integer getEnabledFeatures() {
        return enabledFeatures;
    }

    public void setEnabledFeatures(Integer enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getCellId() {
        return cellID;
    }

    public void setCellID(String cellId) {
        this.cellID = cellId;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public String getAppVersion() {
        return clientVersion;
    }

    public void setAppVersion(String appVersion) {
        this.clientVersion = appVersion;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        this.Username = username;
    }

    public Double getLat() {
        return Lat;
    }

    public void setLat(Double lat) {
        this.Lat = lat;
    }

    public Double getLng() {
        return Lng;
    }

    public void setLng(Double lng) {
        this.Lng = lng;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }
}
