package pandora.taxi.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import pandora.taxi.adapter.NavDrawerListAdapter;
import pandora.taxi.fragments.FavoriteAddressesFragment;
import pandora.taxi.fragments.MakeOrderFragment;
import pandora.taxi.helpers.General;

/**
 * The start: the order screen under an action bar whose home button shows and hides the drawer
 * list. The order being put together lives in these statics, shared by the screens and tasks.
 */
public class MainActivity extends Activity {

	public static String gmainUser;
	public static String language;
	public static String selected_order_src_place, selected_order_dst_place;
	public static String srcComment, dstComment;
	public static String srcStreetNo, dstStreetNo;
	public static boolean driverArrived;
	public static LatLng srcLatLng, dstLatLng;
	public static int tarif;
	/** One flag per order parameter; details[0] is the tariff type. */
	public static boolean[] details, temp_details;
	/** The taxi's arrival time; null when none is set. */
	public static Integer hour, minute;

	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = getSharedPreferences("pandora.taxi.activities", Context.MODE_PRIVATE).getString("language", "ka");
		General.setLang(language, this);
		setContentView(R.layout.activity_main);

		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (accounts.length > 0) {
			gmainUser = accounts[0].name;
		}
		if (details == null) {
			details = new boolean[General.getParameters(this).size()];
			temp_details = new boolean[details.length];
		}

		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		drawerList.setAdapter(new NavDrawerListAdapter(this, getResources().getStringArray(R.array.nav_drawer_items),
				getResources().getStringArray(R.array.nav_drawer_icons)));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/** Shows the drawer item's screen: 0 the order, 1 the favorite addresses. */
	public void displayView(int position) {
		Fragment fragment = position == 0 ? new MakeOrderFragment() : new FavoriteAddressesFragment();
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		drawerList.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
