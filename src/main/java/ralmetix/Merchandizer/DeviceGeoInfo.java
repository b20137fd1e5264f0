/*
 * Value object for one location fix: identity, user, accuracy, altitude, bearing, position, speed,
 * fix and device times, and an event type. GPSLocationUpdateCommandProcessor builds it from a
 * Location and serializes it to JSON for the queue.
 */
package ralmetix.Merchandizer;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

/**
 * One location fix of the device, queued as JSON and posted to the employee's position.
 */
public class DeviceGeoInfo {

    @Expose
    private UUID deviceGeoInfoID;
    @Expose
    private UUID userID;
    @Expose
    private float accuracy;
    @Expose
    private double altitude;
    @Expose
    private float bearing;
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private float speed;
    /**
     * In sendLocation, fixTime is the provider's time for the fix and deviceTime is the clock when
     * the object was built.
     */
    @Expose
    private Date fixTime;
    @Expose
    private Date deviceTime;
    @Expose
    private int eventType;

    /**
     * Leaves every field at its default, null or zero.
     */
    public DeviceGeoInfo() {
    }

    /**
     * userID is not among the arguments, so callers set it separately, as sendLocation does with
     * setUserID.
     */
    public DeviceGeoInfo(UUID deviceGeoInfoID, float accuracy, double altitude, float bearing, double latitude,
                         double longitude, float speed, Date fixTime, Date deviceTime, int eventType) {
        this.deviceGeoInfoID = deviceGeoInfoID;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.bearing = bearing;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.fixTime = fixTime;
        this.deviceTime = deviceTime;
        this.eventType = eventType;
    }

    public UUID getDeviceGeoInfoID() {
        return deviceGeoInfoID;
    }

    public void setDeviceGeoInfoID(UUID deviceGeoInfoID) {
        this.deviceGeoInfoID = deviceGeoInfoID;
    }

    public UUID getUserID() {
        return userID;
    }

    public void setUserID(UUID userID) {
        this.userID = userID;
    }
}
