/*
 * Reverse-geocodes a coordinate through MapUtils.getAddress on a background thread and passes the
 * street text at index 1 to General.SplitAddressStreetNo. That call receives both the autocomplete
 * box and the street-number field, together with isSrcAddress to tell a source address from a
 * destination. A null result from the geocoder leaves both fields as they were.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import pandora.taxi.helpers.General;
import pandora.taxi.helpers.MapUtils;

public class GetAddressFormLatLngTask extends
		AsyncTask<Void, Void, String[]> {

	LatLng latLng;
	TextView tv_tbilisi;
	boolean isSrcAddress;
	AutoCompleteTextView autoCompView;
	Context context;
	EditText et_street_no;

	public GetAddressFormLatLngTask(Context context, LatLng latLng,
			TextView tv_tbilisi, boolean isSrcAddress,
			AutoCompleteTextView autoCompView, EditText et_street_no) {

		this.latLng = latLng;
		this.tv_tbilisi = tv_tbilisi;
		this.isSrcAddress = isSrcAddress;
		this.autoCompView = autoCompView;
		this.context = context;
		this.et_street_no = et_street_no;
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
			// Index 1 is read before the try, so an array shorter than two entries throws here
			// rather than being caught below.
			String street = result[1];

			try {
				// also keeps the street, without its number, as the chosen address
				General.SplitAddressStreetNo(street, autoCompView, et_street_no, isSrcAddress);
			} catch (Exception e) {
				// If the split throws, the only recovery is setting the autocomplete threshold to
				// 1, so suggestions appear from the first typed character.
				autoCompView.setThreshold(1);
			}
		}
	}

}
