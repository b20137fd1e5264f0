/*
 * Extends the helper-library collector to build a DeviceStatus snapshot on demand and to forward
 * signal changes to CommonHelper.
 */
package ralmetix.Merchandizer;

import android.content.Context;

import ralmetix.Merchandizer.model.DeviceStatus;

public class PhoneInfoCollector extends ralmetix.AndroidHelper.PhoneInfoCollector {

	public PhoneInfoCollector(Context ctx) {
		super(ctx);	
	}
	
	/**
	 * Each call builds a new DeviceStatus from current readings, taking the app version and user
	 * name from CommonHelper.
	 */
	public DeviceStatus getLocalDeviceStatus() {
		DeviceStatus current = new DeviceStatus();
		current.setNetworkMode(getCurrentNetworkMode());
		current.setCellID(getCellId());
		current.setConnectionType(getCurrentConnectionType());
		current.setEnabledFeatures(getEnabledFeatures());
		current.setBatteryLevel(getBatteryReceiver().getBatteryLevel());
		current.setSignalStrength(getPhoneStateListener().getSignalStrength());
		current.setAppVersion(CommonHelper.versionName);
		current.setUsername(CommonHelper.getUserName());
		
		return current;
	}
	
	/**
	 * Signal changes are passed on with the current network subtype. Battery changes trigger
	 * nothing here; the level is read only when a snapshot is built.
	 */
	@Override
	protected void signalStrengthChanged(int signalStrength) {
		CommonHelper.notifySignalChanged(signalStrength, getCurrentNetworkSubtype());
	}	
	
	@Override
	protected void batteryLevelChanged(int batteryLevel) {
		
	}
	
}
