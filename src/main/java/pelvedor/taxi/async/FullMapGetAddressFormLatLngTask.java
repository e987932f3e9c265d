/*
 * Reverse-geocodes one coordinate through MapUtils.getAddress off the UI thread and writes element
 * 1 of the returned array into an AutoCompleteTextView. A null array leaves the field unchanged.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.model.LatLng;

import pandora.taxi.helpers.MapUtils;

public class FullMapGetAddressFormLatLngTask extends
		AsyncTask<Void, Void, String[]> {

	LatLng latLng;
	AutoCompleteTextView autoCompView;
	Context context;

	public FullMapGetAddressFormLatLngTask(Context context, LatLng latLng,
			AutoCompleteTextView autoCompView) {

		this.latLng = latLng;
		this.autoCompView = autoCompView;
		this.context = context;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		// geocoding by coords

		Log.e("devlog", "Entered Geocoder Do In background");

		String[] adress = MapUtils.getAddress(latLng, context);

		return adress;
	}

	@Override
	protected void onPostExecute(String[] result) {
		// writing geocoded adress

		Log.e("devlog", "Entered PostExecute Geocoding");

		if (result != null) {
			// Assumes the array has at least two entries; a shorter one throws here, outside the
			// try below.
			String street = result[1];

			try {
				// Raising the threshold to Integer.MAX_VALUE before setText keeps the programmatic
				// text from opening the suggestion dropdown, and setting it back to 1 afterwards
				// gives suggestions from the first typed character.
				autoCompView.setThreshold(Integer.MAX_VALUE);
				autoCompView.setText(street);
				autoCompView.setThreshold(1);
			} catch (Exception e) {
			}
		}
	}
}
