/*
 * Sends one favorite address to the server on a background thread and reports the outcome in a
 * toast. doInBackground builds a query string from the Address fields, adds a confirm value
 * computed over the same fields, and fetches the URL through JsonParser.getFile. The raw reply
 * text goes to onPostExecute on the UI thread, which treats null as a server error and compares
 * anything else against the literal OK.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;
import pandora.taxi.model.Address;

public class AddFavoriteAddressTask extends AsyncTask<Void, Void, String> {

	Address address;
	Context context;

	public AddFavoriteAddressTask(Address address, Context context) {
		super();
		this.address = address;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {

		// Text fields go through Uri.encode so spaces, ampersands or non-Latin letters cannot
		// split the query; the coordinates are doubles and are appended as they are.
		String user_name = "username=" + Uri.encode(address.getUsername());
		String m_address = "&address=" + Uri.encode(address.getAddress());
		String street_no = "&street_no=" + Uri.encode(address.getStreetNo());
		String comment = "&comment=" + Uri.encode(address.getComment());
		String lat = "&lat=" + address.getLatLng().latitude;
		String lng = "&lng=" + address.getLatLng().longitude;

		// confirm string
		String confirm_str = address.getUsername()
				+ address.getAddress() + address.getStreetNo()
				+ address.getComment() 
				+ address.getLatLng().latitude
				+ address.getLatLng().longitude;

		// The confirm input joins the unencoded values in the same order as the query parameters,
		// so changing the order on either side changes the value sent.
		String confirm = "&confirm=" + General.getMD5(confirm_str) + "&is_durable=13"; 

		String json = JsonParser
				.getFile("http://taxi-api.example/add_address.php?"
						+ user_name 
						+ m_address 
						+ street_no 
						+ comment 
						+ lat 
						+ lng 
						+ confirm);

		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
		} else {
			// Any non-null reply other than exactly OK, even OK with trailing whitespace, falls
			// through to the generic error toast.
			if (result.equals("OK")) {
				Toast.makeText(
						context,
						context.getString(R.string.favorite_order_saved),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "მოხდა შეცდომა", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
