/*
 * Stand-in for the Google Maps Android API's GoogleMap (not served by any registry): it draws no
 * tiles; it keeps the camera, the markers and the listeners. A camera move takes effect at once;
 * as on the real map, it is reported afterwards, from the main looper, to the camera-change
 * listener set by the time the report runs. Moves made before a pending report has run get no
 * report of their own: that one report carries the camera as it stands when it runs.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private boolean reportPending;

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		if (reportPending) {
			return;
		}
		reportPending = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				reportPending = false;
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(camera);
				}
			}
		});
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The stand-in draws no tiles, so every map type looks the same. */
	public void setMapType(int type) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** A tap on the map's view; the stand-in has no projection, so the tap lands on the camera target. */
	void tap() {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(camera.target);
		}
	}
}
