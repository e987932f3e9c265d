/*
 * Asks the Google Geocoding service for the place at a coordinate and returns whatever
 * JsonParser.getRegion extracts from the reply. The class does not override onPostExecute, so a
 * caller reads the string through get() or through its own subclass.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import pandora.taxi.helpers.JsonParser;

public class ReverseGeoconding extends AsyncTask<LatLng, Void, String>{

	Context mContext;
	
	public ReverseGeoconding(Context context) {
		this.mContext = context;
	}
	
	@Override
	protected String doInBackground(LatLng... params) {
		LatLng latLng = params[0];
		double latitude = latLng.latitude;
		double longtitude = latLng.longitude;
		String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longtitude+"&sensor=true&lang=en";
		String region = JsonParser.getRegion(url);
		return region;
	}

}
