/*
 * Loads a user's saved addresses from the server into a ListView while a loader dialog covers the
 * wait. onPreExecute builds and shows the dialog, and doInBackground requests the list for the
 * username passed as the first parameter. onPostExecute dismisses the dialog on both outcomes,
 * then either shows a server-error toast when the list is null or fills the ListView. The
 * adapterType given at construction picks the adapter: 1 gives AddressListAdapter and any other
 * value gives ChooseAddressListAdapter.
 */
package pelvedor.taxi.async;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import pandora.taxi.activities.R;
import pandora.taxi.adapter.AddressListAdapter;
import pandora.taxi.adapter.ChooseAddressListAdapter;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;
import pandora.taxi.model.Address;

public class ListFavoriteAddressesTask extends
		AsyncTask<String, Void, ArrayList<Address>> {

	Activity context;
	ListView lv;
	Dialog dialog;
	int adapterType;

	public ListFavoriteAddressesTask(Activity context, ListView lv,
			int adapterType) {
		this.context = context;
		this.lv = lv;
		this.adapterType = adapterType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog field is only set here and is read in onPostExecute, so the task must be
		// started with execute() for dialog to be non-null when the result arrives.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loader);
		WebView wv = (WebView) dialog.findViewById(R.id.wv_loader);
		wv.loadUrl("file:///android_asset/loader.html");
		dialog.show();
	}

	@Override
	protected ArrayList<Address> doInBackground(String... params) {
		String url = "http://taxi-service.example/"
				+ "get_favorite_addresses_list.php?username=" + Uri.encode(params[0]) + "&confirm=" + General.getMD5(""+params[0]) + "&is_durable=13";
		ArrayList<Address> list = JsonParser.getFavoriteAddressList(url);
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Address> result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
		} else {
			dialog.dismiss();

			if (adapterType == 1)
				lv.setAdapter(new AddressListAdapter(
						context, result));
			else
				lv.setAdapter(new ChooseAddressListAdapter(
						context, result));
		}

	}

}
