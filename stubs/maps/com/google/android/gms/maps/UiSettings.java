/*
 * Stand-in for the Google Maps Android API's UiSettings: the stand-in map draws no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
