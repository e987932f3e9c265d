/*
 * Stand-in for the Google Maps Android API's Marker: a point with its title and icon on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/** The stand-in draws no info windows. */
	public void showInfoWindow() {
	}
}
