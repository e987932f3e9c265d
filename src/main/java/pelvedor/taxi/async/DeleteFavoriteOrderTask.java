/*
 * Deletes one favorite order on the server by its numeric id, showing a ProgressDialog from
 * onPreExecute until onPostExecute runs. The query carries the id and a confirm value computed
 * from the id as decimal text. A reply of exactly OK shows order_deleted, any other text shows a
 * generic error toast, and null shows a server error toast; every branch dismisses the dialog.
 */
package pelvedor.taxi.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class DeleteFavoriteOrderTask extends AsyncTask<Void, Void, String> {

	int order_id;
	Context context;
	private ProgressDialog dialog;

	public DeleteFavoriteOrderTask(int order_id, Context context) {
		super();
		this.order_id = order_id;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.deleting) + "...");
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		String id = "order_id=" + order_id;
		// The empty-string prefix converts the int id to text before hashing, so order 7
		// contributes just the text 7.
		String confirm = "&confirm=" + General.getMD5("" + order_id) + "&is_durable=13";

		String json = JsonParser.getFile("http://taxi-api.example/delete_favorite_order.php?" + id + confirm);

		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		} else {
			// Only an exact OK counts as success; every other reply is treated alike.
			if (result.equals("OK")) {
				Toast.makeText(context, context.getString(R.string.order_deleted), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "მოხდა შეცდომა", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
	}

}
