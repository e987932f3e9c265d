/*
 * Geocodes a free-text address on a background thread and places a marker for the result on the
 * given GoogleMap. doInBackground URL-encodes the first parameter into a Google Geocoding request,
 * and JsonParser.getLatLng turns the reply into a LatLng. onPostExecute shows a server-error toast
 * when that LatLng is null and otherwise hands the point to General.setMarker.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class LatLongTask extends AsyncTask<String, Void, LatLng> {

	GoogleMap map;
	Context context;
	
	public LatLongTask(GoogleMap map, Context context) {
		this.map = map;
		this.context = context;
	}

	@Override
	protected LatLng doInBackground(String... params) {

		String adress = params[0];

		String url = "https://maps.googleapis.com/maps/api/geocode/json?address="
				+ Uri.encode(adress)
				+ "&key=YOUR_API_KEY&sensor=true";
		LatLng latlng = JsonParser.getLatLng(url);
		return latlng;
	}

	@Override
	protected void onPostExecute(LatLng result) {
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			super.onPostExecute(result);

					General.setMarker(map, result);
		}
	}

	
	

}
