/*
 * Keeps one shared holder of the latest position from the AMap location client and hands it to
 * waiting listeners. The AMap listener turns each update into a LocationInfo, stores it as
 * currentLocation and then notifies each listener in callbacks once, because the list is emptied
 * before the calls. getLastLocation prefers the stored value and otherwise asks the client for its
 * last known fix. Listeners are held through weak references, so a listener nothing else refers to
 * is skipped.
 */
package com.talrizo.location;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.talrizo.location.base.BaseEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocationService {
	
	public static final class LocationInfo extends BaseEntity {
		private String adCode;
		private String address;
		private String city;
		private Location location;
		private String poiName;
		public String getAdCode() {
			return adCode;
		}
		public String getAddress() {
			return address;
		}
		public String getCity() {
			return city;
		}
		public Location getLocation() {
			return location;
		}
		public String getPoiName() {
			return poiName;
		}
		public void setAdCode(String adCode) {
			this.adCode = adCode;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public void setLocation(Location location) {
			this.location = location;
		}
		public void setPoiName(String poiName) {
			this.poiName = poiName;
		}
		
	}
	
	public static interface LocationListener {
		public void onLocation(LocationInfo info);
	}

	private static final LocationService instance = new LocationService();
	
	private List<WeakReference<LocationListener>> callbacks = new ArrayList<WeakReference<LocationListener>>();
	
	public AMapLocationClient locationClient = null;
    /**
     * A null update keeps the previous currentLocation but still notifies listeners, who then
     * receive that older value, which may be null.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				currentLocation = toLocationInfo(amapLocation);
			}
			notifyCallbacks();
		}
	};
    
	private LocationInfo toLocationInfo(AMapLocation amapLocation) {
		// Returns null for null input or a zero longitude, so both listeners and getLastLocation
		// must handle a null result.
		if (amapLocation == null || (amapLocation.getLongitude() == 0 && amapLocation.getLongitude() == 0)) {
			return null;
		}
		LocationInfo info = new LocationInfo();
		// The AMapLocation itself is stored as the Location, so getLocation hands back the AMap
		// object.
		info.setLocation(amapLocation);
		info.setAdCode(amapLocation.getAdCode());
		info.setCity(amapLocation.getCity());
		info.setAddress(amapLocation.getAddress());
		info.setPoiName(amapLocation.getPoiName());
		return info;
	}

	private LocationInfo currentLocation;

	public static LocationService getInstance() {
		return instance;
	}
	
	private void notifyCallbacks() {
		List<WeakReference<LocationListener>> l;
		// 通知前清空列表，每个回调只触发一次
		synchronized(this) {
			// Copies and clears under the lock, then calls listeners outside it, so listener code
			// runs without holding the lock and a listener that registers again is served on a
			// later update, not this one.
			l = new ArrayList<WeakReference<LocationListener>>(callbacks);
			callbacks.clear();
		}
		// Read once so every listener in this round gets the same value even if another update
		// arrives meanwhile.
		LocationInfo location = currentLocation;
		for(WeakReference<LocationListener> ref : l) {
			LocationListener callback = ref.get();
			if (callback != null) {
				callback.onLocation(location);
			}
		}
	}
	
	public LocationInfo getLastLocation() {
		// Any error, including one from the client, is swallowed and the method returns null.
		try {
			if (currentLocation != null) {
				return currentLocation;
			}
			if (locationClient != null) {
				return toLocationInfo(locationClient.getLastKnownLocation());
			}
		} catch (Throwable t) {
		}
		return null;
	}
	
	
}
