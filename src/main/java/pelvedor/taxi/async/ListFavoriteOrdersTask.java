/*
 * Fetches a user's saved orders and shows them in a ListView through OrderListAdapter, using the
 * same loader-dialog flow as the address list task. The dialog is created and shown in
 * onPreExecute, and doInBackground sends the request for the username in the first parameter.
 * onPostExecute dismisses the dialog whether or not data came back.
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
import pandora.taxi.adapter.OrderListAdapter;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;
import pandora.taxi.model.Order;

public class ListFavoriteOrdersTask extends AsyncTask<String, Void, ArrayList<Order>>{

	Activity context;
	ListView lv;
	Dialog dialog;
	
	public ListFavoriteOrdersTask(Activity context, ListView lv) {
		this.context = context;
		this.lv = lv;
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
	protected ArrayList<Order> doInBackground(String... params) {
		String url = "http://taxi-service.example/" + "get_favorite_orders_list.php?username="+Uri.encode(params[0]) + "&confirm=" + General.getMD5(""+params[0]) + "&is_durable=13";
		ArrayList<Order> list = JsonParser.getFavoriteOrdersList(url);
		return list;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Order> result) {
		super.onPostExecute(result);
		// Only a null list is treated as an error; an empty list passes through and gives an
		// adapter with no rows.
		if(result==null){
			Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		}else{
			dialog.dismiss();
			lv.setAdapter(new OrderListAdapter(context, result));
		}
		
		
	}

	
}
