/*
 * Asks the server for the fare between two points and shows it on the order screen. doInBackground
 * measures the distance with MapUtils.getDistance, divides it by 1000 and sends it together with a
 * tariff type taken from MainActivity.details. onPostExecute reads the integer amount field from
 * the JSON reply, stores it in the static MainActivity.tarif, writes it into the supplied TextView
 * and then makes the currency icon visible.
 */
package pelvedor.taxi.async;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.helpers.JsonParser;
import pandora.taxi.helpers.MapUtils;

public class DistanceTask extends AsyncTask<Void, Void, String> {
	LatLng src, dst;
	double distance;
	ImageView iv_currency;
	TextView tv_order_selected_tarif;
	Context context;

	public DistanceTask(LatLng src, LatLng dst,
			TextView tv_order_selected_tarif, ImageView iv_currency,
			Context context) {
		super();
		this.src = src;
		this.dst = dst;
		this.tv_order_selected_tarif = tv_order_selected_tarif;
		this.iv_currency = iv_currency;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The division is done in double arithmetic, so 2500 becomes 2.5, and that decimal goes
		// into the query unchanged.
		distance = MapUtils.getDistance(src, dst) / 1000;
		
		int tarif_type = 0;
		
		// tariff type 1 when the first order detail is selected
		if(MainActivity.details[0]){
			tarif_type = 1;
		}
		
		String tarif = JsonParser
				.getFile("http://taxi-api.example/calculate_amount.php?is_durable=13&distance="
						+ distance + "&tarif_type=" + tarif_type);
		return tarif;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				int amount = new JSONObject(result).getInt("amount");
				// MainActivity.tarif is static shared state, so when several of these tasks
				// overlap, the one that finishes last sets the value.
				MainActivity.tarif = amount;
			
				tv_order_selected_tarif.setText("" + amount);
				iv_currency.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				// A reply that is not JSON, or that lacks an integer amount, leaves the old text
				// and MainActivity.tarif unchanged and shows the server error toast.
				e.printStackTrace();
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

}
