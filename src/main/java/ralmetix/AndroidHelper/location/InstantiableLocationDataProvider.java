package ralmetix.AndroidHelper.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import java.util.Iterator;
import java.util.Vector;

public class InstantiableLocationDataProvider implements LocationListener
{

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private Vector<LocationUpdateListener> locationUpdateListeners;
	private Location location;

	public synchronized void addLocationUpdateListener(LocationUpdateListener locationUpdateListener)
	{
		if (locationUpdateListeners == null)
		{
			locationUpdateListeners = new Vector<LocationUpdateListener>();
		}
		if (!locationUpdateListeners.contains(locationUpdateListener))
		{
			locationUpdateListeners.add(locationUpdateListener);
		}
	}

	public synchronized void removeLocationUpdateListener(LocationUpdateListener locationUpdateListener)
	{
		if (locationUpdateListeners != null)
		{
			locationUpdateListeners.removeElement(locationUpdateListener);
		}
	}

	public synchronized void removeAllViewLocationUpdateListeners()
	{
		if (locationUpdateListeners != null)
		{
			Iterator<LocationUpdateListener> iterator = locationUpdateListeners.iterator();
			while (iterator.hasNext())
			{
				if (iterator.next() instanceof View)
				{
					iterator.remove();
				}
			}
		}
	}

	public synchronized Location getLocation()
	{
		return location;
	}

	public synchronized void setLocation(Location location)
	{
		this.location = new Location(location);
		notifyAllListeners(location);
	}

	private synchronized void notifyAllListeners(Location location)
	{
		if (locationUpdateListeners != null)
		{
			for (LocationUpdateListener locationUpdateListener : new Vector<LocationUpdateListener>(locationUpdateListeners))
			{
				locationUpdateListener.onLocationChanged(location);
			}
		}
	}

	@Override
	public void onLocationChanged(final Location location)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (InstantiableLocationDataProvider.this)
				{
					if (isBetterLocation(location, getLocation()))
					{
						setLocation(new Location(location));
					}
				}
			}
		});
		t.start();
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		System.out.println("Provider: " + provider + " is disabled");
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		System.out.println("Provider: " + provider + " is enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	/**
	 * Determines whether one Location reading is better than the current Location fix.
	 * 
	 * @param location
	 *          The new Location that you want to evaluate
	 * @param currentBestLocation
	 *          The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		boolean result;
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			result = true;
		}
		else
		{
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer)
			{
				result = true;
				// If the new location is more than two minutes older, it must be worse
			}
			else if (isSignificantlyOlder)
			{
				result = false;
			}
			else
			{

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate)
				{
					result = true;
				}
				else if (isNewer && !isLessAccurate)
				{
					result = true;
				}
				else
				{
					result = (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
				}
			}
		}

		return result;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2)
	{
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}
}
