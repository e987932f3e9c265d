/*
 * Asks the server once whether a placed order has been taken by a taxi, using a waiting dialog and
 * CountDownTimer that the caller owns. The reply is a JSON array whose first element carries the
 * taxi id and order_status. An accepted order stores its id under the orderId preference and opens
 * TrackTaxiDriverActivity with the taxi id, the order id and the pickup coordinates. A declined
 * order shows the cancelled-order dialog. Both outcomes dismiss the dialog and cancel the timer,
 * while an empty array or any other status changes nothing.
 */
package pelvedor.taxi.async;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.R;
import pandora.taxi.activities.TrackTaxiDriverActivity;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class GetOrderTaxiTask extends AsyncTask<Void, Void, String> {

	String order_id;
	Activity context;
	Dialog dialog;
	/**
	 * Owned by the caller; this task only ever cancels it, and only on status 2 or 8.
	 */
	CountDownTimer timer;
	LatLng srcLatLng;

	public GetOrderTaxiTask(String order_id, Dialog dialog, Activity context,
			CountDownTimer timer, LatLng srcLatLng) {
		super();
		this.order_id = order_id;
		this.context = context;
		this.dialog = dialog;
		this.timer = timer;
		this.srcLatLng = srcLatLng;
	}

	@Override
	protected String doInBackground(Void... params) {

		String order_id_text = "&order_id=" + order_id;
		String confirm = "&confirm=" + General.getMD5("" + order_id)
				+ "&is_durable=13";

		String json = JsonParser
				.getFile("http://taxi-api.example/get_order_taxi_info.php?"
						+ order_id_text + confirm);

		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		} else {

			try {
				JSONArray taxiArr = new JSONArray(result);

				// An empty array means no taxi information yet and is silently ignored.
				if (taxiArr.length() != 0) {
					JSONObject taxiObj = taxiArr.getJSONObject(0);
					String taxi_id = taxiObj.getString("id");
					int order_status = taxiObj.getInt("order_status");
					// order_status = 2 order is accepted
					// order_status = 8 order is declined out of taxi

					if (order_status == 2) { // order is accepted
						dialog.dismiss();
						Intent intent = new Intent(context,
								TrackTaxiDriverActivity.class);
						intent.putExtra("taxi_id", taxi_id);
						intent.putExtra("order_id", order_id);
						// srcLatLng is read only on the accepted branch, so it must be non-null by
						// the time status 2 arrives.
						intent.putExtra("src_lat", srcLatLng.latitude);
						intent.putExtra("src_lng", srcLatLng.longitude);

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						// orderId is the same default-preferences key that
						// GetTaxiPositionTask.stopThread resets to an empty string, so it holds
						// the order currently being tracked.
						editor.putString("orderId", order_id);
						editor.commit();

						context.startActivity(intent);
						timer.cancel();
					} else if (order_status == 8) { // taxisgan cancelda
						// Passes false to getOrderCancelledDialog, while GetTaxiPositionTask
						// passes true for the same dialog.
						MyDialog.getOrderCancelledDialog(context, false);
						timer.cancel();
						dialog.dismiss();
					}

				}

			} catch (JSONException e) {
				// Malformed JSON is only logged, so the dialog and timer stay as they were.
				e.printStackTrace();
			}

		}
	}

}
