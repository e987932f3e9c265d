/*
 * Polls the server once for the state of an order and acts on the reply on the UI thread.
 * doInBackground builds a query from the taxi and order ids and fetches the reply text through
 * JsonParser.getFile. onPostExecute parses that text as JSON and decides whether the given Service
 * keeps running. Statuses 3, 4 and 5 stop the service and post an arrival notification built from
 * the car's make and number, status 2 leaves the service running, and any other status stops it
 * with no notification. A null reply or unparsable JSON changes nothing.
 */
package pelvedor.taxi.async;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class GetTaxiStatusForServiceTask extends AsyncTask<Void, Void, String> {

	int taxi_id;
	int order_id;
	Context context;
	Service service;

	public GetTaxiStatusForServiceTask(Context context,int taxi_id,int order_id, Service service) {
		this.taxi_id = taxi_id;
		this.context = context;
		this.order_id = order_id;
		this.service = service;
		Log.e("TAXI_DEBUG", "taxi_id: "+taxi_id+" order_id: "+order_id);
	}

	@Override
	protected String doInBackground(Void... params) {

		String taxi_id_str = "taxi_id=" + taxi_id;
		String order_id_str = "&order_id=" + order_id;
		// The confirm value comes from the two ids joined as decimal text, so taxi_id 12 and
		// order_id 34 give getMD5 the string "1234".
		String confirm = "&confirm=" + General.getMD5(""+taxi_id+order_id) + "&is_durable=13";

		String result = JsonParser.getFile("http://taxi-service.example/get_taxi_position.php?"
				+ taxi_id_str + order_id_str + confirm);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);


		if (result != null)
			try {
				JSONObject obj = new JSONObject(result);
				obj.getString("phone");

				String marka = obj.getString("marka");
				String car_number = obj.getString("car_number");
				int order_status = Integer.parseInt(obj.getString("order_status"));
				Log.e("TAXI_DEBUG", ""+order_status);
				// 3, 4, 5: car arrived; 2: still on the way, keep polling
				if(order_status==3||order_status==4||order_status==5){
					service.stopSelf();
					Resources res = context.getResources();
					String notificaiton = res.getString(R.string.car_arrived) + " " + marka + res.getString(R.string.car_number) + " " + car_number;
					General.taxiArrivalNotification(notificaiton, context);
				}else if(order_status!=2){
					service.stopSelf();
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
