package pandora.taxi.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pandora.taxi.activities.R;
import pelvedor.taxi.dialogs.MyDialog;

public class MapUtils {

	private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?";

	/** Address suggestions in Georgia for what was typed; empty when there are none. */
	public static ArrayList<String> autocomplete(String input) {
		ArrayList<String> resultList = new ArrayList<>();
		String json = JsonParser.getFile("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + Uri.encode(input)
				+ "&components=country:ge&language=ka&key=YOUR_API_KEY");
		if (json != null) {
			try {
				JSONArray predictions = new JSONObject(json).getJSONArray("predictions");
				for (int i = 0; i < predictions.length(); i++) {
					resultList.add(predictions.getJSONObject(i).getString("description"));
				}
			} catch (JSONException e) {
				Log.e("devlog", "bad autocomplete answer " + e);
			}
		}
		return resultList;
	}

	/**
	 * Moves the map to the provider's first fix; returns the listener it registers, for the caller
	 * to remove.
	 */
	public static LocationListener setMyLocation(final GoogleMap map, AutoCompleteTextView autoCompView,
			final LocationManager locationManager, String provider, Context context, long minTime) {
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				locationManager.removeUpdates(this);
				map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		};
		locationManager.requestLocationUpdates(provider, minTime, 0, listener);
		return listener;
	}

	/** With GPS off, asks to turn it on; else moves the map to the GPS fix. */
	public static void getLocationGPS(LocationManager locationManager, Context context, GoogleMap map,
			AutoCompleteTextView autoCompView) {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			MyDialog.getLocationDialog(context, context.getString(R.string.gps_warning)).show();
		} else {
			setMyLocation(map, autoCompView, locationManager, LocationManager.GPS_PROVIDER, context, 0);
		}
	}

	/** {city, "street number"} of the point, or null when it can't be looked up. */
	public static String[] getAddress(LatLng latLng, Context context) {
		JSONObject result = JsonParser.firstResult(JsonParser.getFile(GEOCODE_URL + "latlng=" + latLng.latitude + ","
				+ latLng.longitude + "&language=ka&key=YOUR_API_KEY"));
		String street = JsonParser.component(result, "route");
		if (street == null) {
			return null;
		}
		String number = JsonParser.component(result, "street_number");
		return new String[] { JsonParser.component(result, "locality"), number == null ? street : street + " " + number };
	}

	/** The distance between the points in metres. */
	public static double getDistance(LatLng src, LatLng dst) {
		float[] results = new float[1];
		Location.distanceBetween(src.latitude, src.longitude, dst.latitude, dst.longitude, results);
		return results[0];
	}
}
