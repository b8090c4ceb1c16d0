/*
 * Tracks the device's GPS position for callers that read latitude, longitude and accuracy.
 * Construction registers this object for GPS updates when the provider is enabled and seeds the
 * position from the last known fix; each onLocationChanged callback then replaces it. The getters
 * fall back to the last known fix, and then to 0, when no position is held. stop unregisters the
 * listener and drops the manager, after which isActive reports false.
 */
package bo.gob.ine.sice.ipm.herramientas;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import bo.gob.ine.sice.ipm.MyApplication;

public class Gps implements LocationListener {
	protected Context context;
	protected LocationManager locationManager;
	/**
	 * Latest fix; null until a callback or a last-known lookup supplies one.
	 */
	protected Location location;

	public Gps() {
		context = MyApplication.getContext();

		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getting GPS status
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (isGPSEnabled) {
				// A minimum time and distance of 0 ask for every update the provider delivers.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
		} catch (Exception e) {
			// A failure here leaves the fields partly set, so the getters may return 0.
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public boolean isActive() {
		if(locationManager == null)
			return false;
		
		// Registers for updates again on every call, then reports whether the GPS provider is
		// enabled.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			// With the manager null, isActive returns false and the getters' fallback quietly
			// yields 0.
			locationManager = null;
		}
	}

	public double getLatitud() {
		double d = 0;
		// A null location throws here. The catch retries with the last known fix and keeps it for
		// later calls; if that fix is also null or the manager was stopped, 0 is returned.
		try{
			d = location.getLatitude();
		}catch (Exception e){
			try {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				d = 0;
				try{
					d = location.getLatitude();
				}catch (Exception e2){
				}
			}catch (Exception e2){
			}
		}
		return d;
	}

	public double getLongitud() {
		double d = 0;
		try{
			// Same fallback as getLatitud.
			d = location.getLongitude();
		}catch (Exception e){
			try {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				d = 0;
				try{
					d = location.getLongitude();
				}catch (Exception e2){
				}
			}catch (Exception e2){
			}
		}
		return d;
	}

	public float getPrecision() {
		float f = 0;
		try{
			// Same fallback as getLatitud, returning accuracy instead.
			f = location.getAccuracy();
		}catch (Exception e){
			try {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				f = 0;
				try{
					f = location.getAccuracy();
				}catch (Exception e2){
				}
			}catch (Exception e2){
			}
		}
		return f;
	}
}
