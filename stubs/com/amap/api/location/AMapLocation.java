// Stand-in for the AMap location SDK's fix type (device location service); no position is ever produced.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String adCode;
	/**
	 * Never assigned here, so each getter returns null; AMap fills these from a fix.
	 */
	private String city;
	private String address;
	private String poiName;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getAdCode() {
		return adCode;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getPoiName() {
		return poiName;
	}
}
