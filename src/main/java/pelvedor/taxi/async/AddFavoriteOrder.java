/*
 * Saves a whole order as a named favorite on the server while a modal loader is shown.
 * onPreExecute builds a title-less Dialog whose WebView plays the local loader.html asset.
 * doInBackground turns the Order's fields into one query string and fetches it through
 * JsonParser.getFile. onPostExecute closes the loader and reports the result. The dialog field
 * links the two UI-thread callbacks, and AsyncTask always runs onPreExecute before onPostExecute.
 */
package pelvedor.taxi.async;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;
import pandora.taxi.model.Order;

public class AddFavoriteOrder extends AsyncTask<Void, Void, String> {

	Order orderDetails;
	Context context;

	/**
	 * Created in onPreExecute and dismissed on each of the three branches of onPostExecute.
	 */
	private Dialog dialog;

	public AddFavoriteOrder(Order orderDetails, Context context) {
		super();
		this.orderDetails = orderDetails;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// A Dialog needs a Context that can host a window, so the context passed in must be an
		// Activity rather than an application context.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loader);
		WebView wv_loader = (WebView) dialog.findViewById(R.id.wv_loader);
		wv_loader.loadUrl("file:///android_asset/loader.html");
		dialog.show();

	}

	@Override
	protected String doInBackground(Void... params) {

		// Free-text fields are passed through Uri.encode, while hour, minute, amount and
		// coordinates are appended with default string conversion.
		String favorite_name = "favorite_name=" + Uri.encode(orderDetails.getFavoriteName());
		String username = "&username=" + Uri.encode(orderDetails.getUsername());
		String taxi_arrival_hour = "&taxi_arrival_hour="+ orderDetails.getTaxi_arrival_hour();
		String taxi_arrival_minute = "&taxi_arrival_minute="+ orderDetails.getTaxi_arrival_minute();
		String src_address = "&src_address=" + Uri.encode(orderDetails.getSrc_address());
		String src_street_no = "&src_street_no="+ Uri.encode(orderDetails.getSrc_street_no());
		String src_lat = "&src_lat=" + orderDetails.getSrc_latlng().latitude;
		String src_lng = "&src_lng=" + orderDetails.getSrc_latlng().longitude;
		String dest_address = "&dest_address=" + Uri.encode(orderDetails.getDest_address());
		String dest_street_no = "&dest_street_no="+ Uri.encode(orderDetails.getDst_street_no());
		String dest_latlng_lat = "&dest_lat=" + orderDetails.getDest_latlng().latitude;
		String dest_latlng_lng = "&dest_lng=" + orderDetails.getDest_latlng().longitude;
		String amount = "&amount=" + orderDetails.getAmount();

		String src_comment = "&src_comment=" + Uri.encode(orderDetails.getSrc_comment());
		String dst_comment = "&dst_comment=" + Uri.encode(orderDetails.getDst_comment());

		// amount is appended a second time under the same parameter name, so the request carries
		// &amount= twice with equal values.
		String amount2 = "&amount=" + orderDetails.getAmount();
		String phone = "&phone=" + Uri.encode(orderDetails.getPhone());

		// This confirm value depends only on fixed text and not on any order field, so it is
		// identical for every request.
		String text_to_md5 = "order_params";
		String confirm = "&confirm=" + General.getMD5(text_to_md5) + "&is_durable=13";

		String json = JsonParser
				.getFile("http://taxi-api.example/add_order_favorites.php?"
						+ favorite_name
						+ username
						+ taxi_arrival_hour
						+ taxi_arrival_minute
						+ src_address
						+ src_street_no
						+ src_lat
						+ src_lng
						+ dest_address
						+ dest_street_no
						+ dest_latlng_lat
						+ dest_latlng_lng
						+ amount
						+ src_comment
						+ dst_comment
						+ amount2
						+ phone
						+ confirm);

		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
		} else {
			// Only the exact reply ERROR counts as failure; any other non-null text, including an
			// empty body, is reported as saved.
			if (result.equals("ERROR")) {
				dialog.dismiss();
				MyDialog.getSimpleDialog(context, "დაფიქსირდა შეცდომა, გთხოვთ თავიდან გამოაგზავნოთ შეკვეთა");
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.favorite_order_saved),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	}
}
