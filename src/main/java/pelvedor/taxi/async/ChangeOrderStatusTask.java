/*
 * Sends a new status for one order to the server while a ProgressDialog is shown, then reports the
 * reply. The order id and status arrive as strings and go into the query unencoded, alongside a
 * confirm value computed from the two joined together. A reply of OK with status 6 opens the
 * order-cancelled dialog, OK with any other status closes the progress dialog without a message,
 * and other replies show an error toast.
 */
package pelvedor.taxi.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class ChangeOrderStatusTask extends AsyncTask<Void, Void, String> {

	private String order_id;
	Activity context;
	String order_status;
	private ProgressDialog dialog;

	public ChangeOrderStatusTask(Activity context, String order_id, String order_status) {
		super();
		this.order_id = order_id;
		this.context = context;
		this.order_status = order_status;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		String order_id_str = "order_id=" + order_id;
		String status = "&status=" + order_status;
		// The confirm input is order_id followed directly by order_status with no separator, so
		// order 12 with status 6 gives the text 126.
		String confirm = "&confirm=" + General.getMD5(order_id + order_status) + "&is_durable=13";

		String json = JsonParser.getFile("http://taxi-api.example/change_order_status.php?" + order_id_str + status + confirm);

		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		} else {
			if (result.equals("OK")) {
                if(order_status.equals("6")){
                    MyDialog.getOrderCancelledDialog(context, false);
                }
			} else {
				Toast.makeText(context, "მოხდა შეცდომა", Toast.LENGTH_SHORT).show();
			}
			// Closes the progress dialog on both the OK and the error path; the null branch above
			// closes it separately.
			dialog.dismiss();
		}
	}
}
