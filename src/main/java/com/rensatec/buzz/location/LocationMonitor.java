/*
 * Wraps the platform LocationManager so callers can start and stop position tracking and read the
 * most recent fix. start registers this object for updates from the GPS and network providers.
 * Each update becomes a QualifiedCoordinates that is pushed to the LocationMonitorListener, and
 * stop unregisters this object again. The locationManager field also marks an active registration:
 * start sets it only when at least one provider was enabled, and stop and getLastKnownLocation act
 * only while it is non-null. Registration and removal run inside blocks synchronized on this
 * monitor.
 */
package com.rensatec.buzz.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.tools.Tools;

public class LocationMonitor implements LocationListener {

  private static final String TAG = "LocationMonitor";

  private LocationMonitorListener listener;
	private BuzzApplication application;
	private LocationManager locationManager;
	private boolean started;

	public static boolean GPS_AVAILABLE = false;

  public LocationMonitor(BuzzApplication application, LocationMonitorListener listener) {
		Tools.logLine(TAG, "LocationMonitor created");
    this.listener = listener;
    this.application = application;
    this.started = false;
  }

  /**
   * Returns true only when at least one of the two providers was enabled and registered. stop is
   * called first, so a restart removes the earlier registration instead of adding a second one.
   */
  public boolean start() {
	  Tools.logLine(TAG, "LocationMonitor started");
		stop();
		try {
	    Tools.logLine(TAG, "LocationMonitor: Starting monitor");
			synchronized (this) {
		  	if (locationManager == null) {
		    	int availableLocators = 0;
		    	LocationManager manager = (LocationManager) application.
		    			getSystemService(Context.LOCATION_SERVICE);
		      if (manager != null) {
		      	if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		    			// Zero minimum time and zero minimum distance ask the provider for every
		    			// update it produces.
		    			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		      		availableLocators++;
		      	}
		      	if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		    			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		      		availableLocators++;
		      	}
		      	// With GPS and network both enabled the count is 2. With neither enabled it is 0,
		      	// the manager is not kept, and the monitor stays stopped.
		      	if (availableLocators > 0) {
		      		this.locationManager = manager;
				    Tools.logLine(TAG, "Available locators: "
				    		+ availableLocators);
			      this.started = true;
			      return true;
		      } else {
					  Tools.logLine(TAG, "start: problem 1");
					  this.started = false;
					  return false;
		      }
		      }
		    }
			}
		} catch (Throwable t) {
	    Tools.logLine(TAG, "LocationMonitor: " + t.getClass().getName()
	    		+ " (" + t.getMessage() +")");
		}
		Tools.logLine(TAG, "start: problem 2");
		this.started = false;
		return false;
  }

  /**
   * Returns null when the monitor is not started or when neither provider has a cached fix.
   */
  public QualifiedCoordinates getLastKnownLocation() {
  	QualifiedCoordinates result = null;
  	if (locationManager != null) {
			Location location = null;
			Location locationGPS = locationManager.
					getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location locationNetwork = locationManager.
					getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if ((locationGPS != null) && (locationNetwork != null)) {
				long gpsTimeStamp = locationGPS.getTime();
				long networkTimestamp = locationNetwork.getTime();
				// The fix with the later timestamp wins. For example, GPS at 1000 and network at
				// 2000 picks network, and equal times pick GPS.
				if (networkTimestamp > gpsTimeStamp) {
					location = locationNetwork;
				} else {
					location = locationGPS;
				}
			} else if (locationNetwork != null) {
				location = locationNetwork;
			} else {
				location = locationGPS;
			}
			if (location != null) {
				result = new QualifiedCoordinates(
						location.getLatitude(), location.getLongitude(),
						location.getAccuracy());
			}
		}
  	return result;
  }

  public void stop() {
  	// The started flag is cleared before anything else, so isStarted reports false even if
  	// removing updates throws.
  	this.started = false;
    try {
      Tools.logLine(TAG, "LocationMonitor: Stopping monitor");
			synchronized (this) {
				if (locationManager != null) {
	        Tools.logLine(TAG, "LocationMonitor: Removing updates");
	  			locationManager.removeUpdates(this);
	  			locationManager = null;
	  		}
			}
    } catch (Throwable t) {
      Tools.logLine(TAG, "LocationMonitor: " + t.getClass().getName()
          + " (" + t.getMessage() +")");
    }
  }

  public boolean isStarted() {
  	return started;
  }

  @Override
  public synchronized void onLocationChanged(Location location) {
    Tools.logLine(TAG, "LocationMonitor: location updated");
    if (location != null) {
      Tools.logLine(TAG, "LocationMonitor: location not null");
      QualifiedCoordinates coords = new QualifiedCoordinates(location.getLatitude(),
      		location.getLongitude(), location.getAccuracy());
    	String source = location.getProvider();
      if (this.listener != null) {
        Tools.logLine(TAG, "LocationMonitor: listener not null");
        // This class always passes null for the names argument.
        listener.locationUpdated(coords, source, null);
      }
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    Tools.logLine(TAG, "LocationMonitor: status changed " + status);
    if (this.listener != null) {
      // Only OUT_OF_SERVICE is forwarded to the listener; other status changes are only logged.
      if (status == LocationProvider.OUT_OF_SERVICE) {
        Tools.logLine(TAG, "LocationMonitor: OUT OF SERVICE");
        listener.locationOutOfService();
      }
    }
  }

  public static interface LocationMonitorListener {
    public void locationUpdated(QualifiedCoordinates coords, String source, String[] names);
    public void locationOutOfService();
  }

	/**
	 * Holds a latitude, a longitude and the accuracy reported by the Location it was built from;
	 * it has no setters.
	 */
	public static class QualifiedCoordinates {

  	private double latitude;
  	private double longitude;
  	private float accuracy;

  	public QualifiedCoordinates(double latitude, double longitude,
  			float accuracy) {
  		this.latitude = latitude;
  		this.longitude = longitude;
  		this.accuracy = accuracy;
  	}

  	public double getLatitude() {
  		return this.latitude;
  	}

  	public double getLongitude() {
  		return this.longitude;
  	}

  	public float getAccuracy() {
  		return this.accuracy;
  	}
  }
}
