/*
 * Reports radio and connectivity state and pushes battery and GSM signal changes to a subclass.
 * The constructor fetches each system service in its own try, so a failure leaves only that field
 * null. Query methods then return "", null, false or 0 when their service is missing.
 * startListening registers the inner BatteryReceiver and PhoneStateListener, whose callbacks call
 * the abstract batteryLevelChanged and signalStrengthChanged; stopListening undoes this and drops
 * the context. Public methods synchronize on the instance, while each inner class guards its last
 * value with its own lock.
 */
package ralmetix.AndroidHelper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

@SuppressLint("NewApi")
public abstract class PhoneInfoCollector {
	/**
	 * Bit flags for getEnabledFeatures; each value is a distinct power of two, so the flags can be
	 * OR-ed together and tested one by one.
	 */
	public enum BatteryDrainers {
		NFC(1), Bluetooth(2), Wifi(4), GPS(8);

		private int value;

		BatteryDrainers(int value) {
			BatteryDrainers.this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	private Context context;
	private boolean started = false;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	private LocationManager locationManager;
	private WifiManager wifiManager;
	private BatteryReceiver batteryReceiver;
	private PhoneStateListener phoneStateListener;
	private BluetoothAdapter bluetoothAdapter;
	private NfcAdapter nfcAdapter;

	public PhoneInfoCollector(Context context) {

		this.context = context;

		// Each lookup has its own try, so one failing service does not stop the others from being
		// set.
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			batteryReceiver = new BatteryReceiver();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			phoneStateListener = new PhoneStateListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// NfcAdapter.getDefaultAdapter(Context) exists only from API level 10, so older devices
		// keep a null adapter.
		if(Build.VERSION.SDK_INT>=10) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		} else {
			nfcAdapter = null;
		}
	}

	/**
	 * Returns the GSM cell id as text. It returns "" when there is no telephony manager, or when
	 * the cell location is null or not GSM, because the cast or call throws and the exception is
	 * swallowed.
	 */
	public final String getCellId() {
		String cellId = "";
		if (getTelephonyManager() != null) {
			try {
				GsmCellLocation location = (GsmCellLocation) getTelephonyManager().getCellLocation();
				cellId = String.valueOf(location.getCid());
			} catch (Exception e) {
			}
		}
		return cellId;
	}

	public final String getLac() {
		String lac = "";
		if (getTelephonyManager() != null) {
			try {
				GsmCellLocation location = (GsmCellLocation) getTelephonyManager().getCellLocation();
				lac = String.valueOf(location.getLac());
			} catch (Exception e) {
			}
		}
		return lac;
	}

	/**
	 * Joins the mobile network's type and subtype with a bar, e.g. "MOBILE|LTE", whether or not it
	 * is connected. Returns "" when there is no mobile NetworkInfo.
	 */
	public final synchronized String getCurrentNetworkMode() {
		NetworkInfo threeG = null;
		String currentNetworkMode = "";
		if (getConnectivityManager() != null) {
			threeG = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		}
		if (threeG != null) {
			currentNetworkMode = threeG.getTypeName() + "|" + threeG.getSubtypeName();
		}
		return currentNetworkMode;
	}

	/**
	 * Returns a connected mobile network's subtype name, otherwise the type name of a connected
	 * Wi-Fi network, otherwise "".
	 */
	public final synchronized String getCurrentNetworkSubtype() {
		NetworkInfo threeG = null;
		String currentNetworkMode = "";
		if (getConnectivityManager() != null) {
			threeG = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		}
		if (threeG != null && threeG.isConnected()) {
			currentNetworkMode = threeG.getSubtypeName();
		} else {
			NetworkInfo wifi = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				currentNetworkMode = wifi.getTypeName();
			}
		}
		return currentNetworkMode;
	}

	/**
	 * Unlike the other network getters, this returns null rather than "" when there is no active
	 * network.
	 */
	public final synchronized String getCurrentConnectionType() {
		String connectionType = null;
		try {
			NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
			if (networkInfo != null) {
				connectionType = networkInfo.getTypeName();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return connectionType;
	}

	/**
	 * ORs in the flag of each enabled feature. For example, NFC and Wi-Fi on gives 1 | 4 = 5, and
	 * nothing on gives 0.
	 */
	public final synchronized int getEnabledFeatures() {
		int enabledFeatures = 0;
		if (isNfcEnabled()) {
			enabledFeatures |= BatteryDrainers.NFC.getValue();
		}
		if (isBluetoothEnabled()) {
			enabledFeatures |= BatteryDrainers.Bluetooth.getValue();
		}
		if (isWifiEnabled()) {
			enabledFeatures |= BatteryDrainers.Wifi.getValue();
		}
		if (isGpsEnabled()) {
			enabledFeatures |= BatteryDrainers.GPS.getValue();
		}
		return enabledFeatures;
	}
	
	public synchronized boolean isNfcEnabled() {
		boolean nfcEnabled = false;
		try {
			if (Build.VERSION.SDK_INT >= 10 && getNfcAdapter() != null) {
				nfcEnabled = getNfcAdapter().isEnabled();
			}
		} catch (Exception e) {
		}
		return nfcEnabled;
	}

	public synchronized boolean isWifiEnabled() {
		boolean onOff = false;
		if(getWifiManager() != null) {
			onOff = getWifiManager().isWifiEnabled();
		}
		return onOff;
	}

	public synchronized boolean isGpsEnabled() {
		boolean onOff = false;
		if (getLocationManager() != null) {
			onOff = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return onOff;
	}

	public synchronized boolean isBluetoothEnabled() {
		boolean onOff = false;
		try {
			if (getBluetoothAdapter() != null) {
				onOff = getBluetoothAdapter().isEnabled();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return onOff;
	}

	/**
	 * Does nothing while already started. The battery broadcast is sticky, so registering delivers
	 * the current level at once. started becomes true even if a registration threw.
	 */
	public synchronized void startListening() {
		if (!started) {
			if (batteryReceiver != null) {
				try {
					context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				} catch (Exception e) {
				}
			}
			if (telephonyManager != null) {
				try {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				} catch (Exception e) {
				}
			}
			started = true;
		}
	}

	public synchronized boolean isActive() {
		return started;
	}

	/**
	 * Unregisters only when started, but always nulls the context and clears started, so
	 * getContext returns null afterwards.
	 */
	public synchronized void stopListening() {
		if (started) {
			if (batteryReceiver != null) {
				try {
					context.unregisterReceiver(batteryReceiver);
				} catch (Exception e) {
				}
			}
			if (phoneStateListener != null) {
				try {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				} catch (Exception e) {
				}
			}
		}
		context = null;
		started = false;
	}

	protected abstract void batteryLevelChanged(int batteryLevel);

	protected abstract void signalStrengthChanged(int signalStrength);

	public final synchronized Context getContext() {
		return context;
	}

	public final synchronized BatteryReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	/**
	 * Recreates the listener only when it is null; otherwise it returns the one built in the
	 * constructor.
	 */
	public final synchronized PhoneStateListener getPhoneStateListener() {
		if(phoneStateListener == null) {
			try {
				phoneStateListener = new PhoneStateListener();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return phoneStateListener;
	}

	public final synchronized TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	public final synchronized BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public final synchronized LocationManager getLocationManager() {
		return locationManager;
	}

	public final synchronized ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	public final synchronized WifiManager getWifiManager() {
		return wifiManager;
	}


	public final synchronized NfcAdapter getNfcAdapter() {
		return nfcAdapter;
	}

	public final class PhoneStateListener extends android.telephony.PhoneStateListener {
		/**
		 * Holds -1 until the first GSM reading; signalLock guards it between the callback that
		 * writes it and threads that read it.
		 */
		private Integer signalStrength = -1;
		private final Object signalLock = new Object();

		@Override
		public void onSignalStrengthsChanged(SignalStrength incomingSignalStrength) {
			super.onSignalStrengthsChanged(incomingSignalStrength);
			// Only GSM readings are stored and forwarded; the value is in ASU, from 0 to 31, or 99
			// when unknown.
			if (incomingSignalStrength.isGsm()) {
				setSignalStrength(incomingSignalStrength.getGsmSignalStrength());
				signalStrengthChanged(incomingSignalStrength.getGsmSignalStrength());
			}
		}

		private void setSignalStrength(int incomingSignalStrength) {
			synchronized (signalLock) {
				signalStrength = incomingSignalStrength;
			}

		}

		public int getSignalStrength() {
			synchronized (signalLock) {
				return signalStrength;
			}
		}
	}

	public final class BatteryReceiver extends BroadcastReceiver {
		private Integer level = -1;
		private final Object levelLock = new Object();

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores the raw EXTRA_LEVEL, or -1 when it is absent. It is not divided by
			// EXTRA_SCALE, so it is a percentage only when the scale is 100.
			setBatteryLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
		}

		public void setBatteryLevel(int incomingLevel) {
			synchronized (levelLock) {
				level = incomingLevel;
			}
			// The subclass callback runs after levelLock is released, so a slow callback does not
			// hold up getBatteryLevel.
			batteryLevelChanged(incomingLevel);
		}

		public int getBatteryLevel() {
			synchronized (levelLock) {
				return level;
			}
		}
	}

}
