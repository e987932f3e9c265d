/*
 * Submits a new order built from an Order object and reports the outcome in a dialog. onPreExecute
 * shows a loader dialog, and doInBackground turns the order's fields into one GET query and
 * returns the raw reply from JsonParser.getFile. onPostExecute dismisses the loader and takes one
 * of three paths: a toast on a null reply, a fixed error dialog when the reply is exactly "ERROR",
 * and otherwise MyDialog.getTimerDialog with the reply text and the pickup coordinates.
 */
package pelvedor.taxi.async;

import android.app.Activity;
import android.app.Dialog;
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

public class MakeOrderTask extends AsyncTask<Void, Void, String> {

	Order orderDetails;
	Activity context;
	private Dialog dialog;

	public MakeOrderTask(Order orderDetails, Activity context) {
		super();
		this.orderDetails = orderDetails;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loader);
		WebView wv = (WebView) dialog.findViewById(R.id.wv_loader);
		wv.loadUrl("file:///android_asset/loader.html");
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {

		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("http://taxi-service.example/");
		requestUrl.append("admin/ajax/add_order_for_ajax.php?");
		// Text fields go through Uri.encode so that spaces, ampersands and non-ASCII letters
		// cannot break the query, while coordinates and the amount are appended in Java's default
		// number format.
		requestUrl.append("username=" + Uri.encode(orderDetails.getUsername()));
		requestUrl.append("&src_address=" + Uri.encode(orderDetails.getSrc_address()));
		requestUrl.append("&src_street_no=" + Uri.encode(orderDetails.getSrc_street_no()));
		requestUrl.append("&src_lat=" + orderDetails.getSrc_latlng().latitude);
		requestUrl.append("&src_lng=" + orderDetails.getSrc_latlng().longitude);
		requestUrl.append("&src_comment=" + Uri.encode(orderDetails.getSrc_comment()));
		requestUrl.append("&amount=" + orderDetails.getAmount());
		requestUrl.append("&dst_street=" + Uri.encode(orderDetails.getDest_address()));
		requestUrl.append("&dst_lat=" + orderDetails.getDest_latlng().latitude);
		requestUrl
				.append("&dst_lng=" + orderDetails.getDest_latlng().longitude);
		requestUrl.append("&dst_street_no=" + Uri.encode(orderDetails.getDst_street_no()));
		requestUrl.append("&phone=" + Uri.encode(orderDetails.getPhone()));
		// Only the first flag of the details array is sent, as tarif_type 1 when true and 0 when
		// false, so getDetails must return at least one element.
		boolean details[] = orderDetails.getDetails();
		requestUrl.append("&tarif_type=" + (details[0] ? 1 : 0));
		// Unlike the other tasks, this confirm value does not depend on the order's data, because
		// getMD5 always receives the same literal.
		requestUrl.append("&confirm=" + General.getMD5("order_params") + "&is_durable=13");
		String result = JsonParser.getFile(requestUrl.toString());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
		} else if (result.equals("ERROR")) {
			MyDialog
					.getSimpleDialog(
							context,
							"დაფიქსირდა შეცდომა, გთხოვთ თავიდან გამოაგზავნოთ შეკვეთა");
			dialog.dismiss();
		} else {
			dialog.dismiss();
			MyDialog.getTimerDialog(context, result, orderDetails.getSrc_latlng());
		}
	}

}
