/*
 * Stand-in for the Google Maps Android API's GoogleMap (not served by any registry): it draws no
 * tiles; it keeps the camera, the markers and the listeners. A camera move takes effect at once;
 * as on the real map, it is reported afterwards, from the main looper: each move posts one report,
 * which goes to the camera-change listener set by the time it runs.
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

	public void moveCamera(CameraUpdate update) {
		final CameraPosition moved = update.applyTo(camera);
		camera = moved;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(moved);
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
