// Stand-in for the AMap location SDK client (device location service): it has no position.
package com.amap.api.location;

public class AMapLocationClient {

	public AMapLocation getLastKnownLocation() {
		return null;
	}
}
