/*
 * Screen that lists the current user's favorite addresses. onCreate wires a ListView to an adapter
 * over an empty list with an empty-view. If the network is available it starts
 * ListFavoriteAddressesTask with the ListView, mode 2 and MainActivity.gmainUser; otherwise it
 * shows a fixed message. The back image only finishes the screen.
 */
package pandora.taxi.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pelvedor.taxi.async.ListFavoriteAddressesTask;
import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.adapter.ChooseAddressListAdapter;
import pandora.taxi.helpers.General;
import pandora.taxi.model.Address;

public class ChooseFavoriteAddresActivity extends Activity{
	
	private ChooseAddressListAdapter adapter;
	private ListView list;
	private TextView tv_empty;
	private ImageView b_back;
	/**
	 * Starts empty; the adapter is built over this same list in setUpViews.
	 */
	ArrayList<Address> addressList = new ArrayList<>();
	View rootView;
	private Typeface font;
	private TextView tv_choose_fav_address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_favorite_addresses);
		
		// Views must exist before the task starts, because the task is handed the ListView.
		setUpViews();
		
		if (General.isNetworkAvailable(this)) {
			new ListFavoriteAddressesTask(this, list, 2).execute(MainActivity.gmainUser);
		} else {
			MyDialog.getSimpleDialog(this, "გთხოვთ ჩართოთ ინტერნეტი");
		}
		
		b_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}
	
	private void setUpViews(){
		b_back = (ImageView) findViewById(R.id.b_back);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		list = (ListView) findViewById(R.id.lv_adresses);
		// The empty view stays visible while the list has no rows, e.g. before the task fills it
		// or when the user has no favorites.
		list.setEmptyView(tv_empty);
		adapter = new ChooseAddressListAdapter(this, addressList);
	
		tv_choose_fav_address = (TextView) findViewById(R.id.tv_choose_fav_address);
		tv_choose_fav_address.setTypeface(font);
		tv_choose_fav_address.setVisibility(View.VISIBLE);
		
		list.setAdapter(adapter);
	}
}
