/*
 * Covers saving the chosen route as a named favorite order, then picking or deleting it later from
 * the favorites dialog. Saving is refused with a toast before a pickup is chosen and again while
 * the name is empty, and the stored row is checked on the server. A seeded order must fill both
 * ends of the order screen and dstLatLng, after which the fare is computed asynchronously and
 * shown.
 */
package pandora.taxi.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;

public class FavoriteOrdersTest extends TaxiTestBase {

	@Test
	public void namedOrderIsSavedForTheUser() throws Exception {
		MainActivity activity = start();
		// With no pickup chosen yet, the menu item only shows a toast and opens no dialog.
		shadowOf(activity).clickMenuItem(R.id.add_favorite);
		assertEquals(activity.getString(R.string.choose_src), toast());

		chooseRoute(activity);
		shadowOf(activity).clickMenuItem(R.id.add_favorite);
		Dialog dialog = latestDialog();
		dialog.findViewById(R.id.b_save_favorite).performClick();
		// An empty name is refused with a toast, and the dialog stays open for the retry.
		assertEquals(activity.getString(R.string.order_name_validation), toast());
		((EditText) dialog.findViewById(R.id.et_favorite_order_name)).setText("სახლი & სამსახური");
		dialog.findViewById(R.id.b_save_favorite).performClick();

		waitFor("the saved order", () -> favorites().length() == 1);
		JSONObject saved = favorites().getJSONObject(0);
		// The & in the name must survive the request intact.
		assertEquals("სახლი & სამსახური", saved.getString("favorite_name"));
		assertEquals("რუსთაველის გამზირი", saved.getString("src_address"));
		assertEquals("ჭავჭავაძის გამზირი", saved.getString("dest_address"));
		assertEquals("40", saved.getString("dest_street_no"));
	}

	@Test
	public void chosenOrderFillsTheOrderScreenAndCanBeDeleted() throws Exception {
		get("http://taxi-api.example/add_order_favorites.php?favorite_name=" + URLEncoder.encode("სახლში", "UTF-8")
				+ "&username=" + user + "&src_address=" + URLEncoder.encode("კოსტავას ქუჩა", "UTF-8")
				+ "&src_street_no=5&src_lat=41.7082&src_lng=44.7821&dest_address="
				+ URLEncoder.encode("ყაზბეგის გამზირი", "UTF-8")
				+ "&dest_street_no=20&dest_lat=41.7306&dest_lng=44.7568&amount=0.0&src_comment=&dst_comment=&phone=");
		// The order is seeded before start, so the first fetch of the list already holds it.
		MainActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.get_favorite);
		// dialogWith returns the dialog that contains the favorites list.
		Dialog dialog = dialogWith(R.id.lv_favorite_orders);
		ListView list = (ListView) dialog.findViewById(R.id.lv_favorite_orders);
		waitFor("the user's orders", () -> list.getAdapter() != null && list.getChildCount() == 1);
		assertEquals("სახლში", text(dialog, R.id.tv_address_item));
		// The row view is passed with position 0 and id 0, the values the list's item click
		// listener receives.
		list.performItemClick(list.getChildAt(0), 0, 0);

		assertEquals("კოსტავას ქუჩა", text(activity, R.id.tv_selected_order_src_place));
		assertEquals("ყაზბეგის გამზირი", text(activity, R.id.tv_selected_order_dest_place));
		// The destination point is exactly the stored dest_lat and dest_lng.
		assertEquals(new LatLng(41.7306, 44.7568), MainActivity.dstLatLng);
		// The fare arrives asynchronously; a nonzero tarif means it has been computed, and the
		// label then shows it as a plain integer.
		waitFor("the fare", () -> MainActivity.tarif != 0);
		assertEquals("" + MainActivity.tarif, text(activity, R.id.tv_order_selected_tarif));

		// The dialog is opened again so that deletion runs against a freshly loaded list.
		shadowOf(activity).clickMenuItem(R.id.get_favorite);
		ListView again = (ListView) dialogWith(R.id.lv_favorite_orders).findViewById(R.id.lv_favorite_orders);
		waitFor("the user's orders", () -> again.getAdapter() != null && again.getChildCount() == 1);
		again.getChildAt(0).findViewById(R.id.iv_delete_address).performClick();
		assertEquals(activity.getString(R.string.delete_order) + " სახლში", latestAlert());
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("the deleted order", () -> favorites().length() == 0);
		// The adapter must drop the row too, not only the server.
		assertEquals(0, again.getAdapter().getCount());
	}

	/** The user's favorite orders as the server holds them. */
	private static JSONArray favorites() {
		try {
			return new JSONArray(get("http://taxi-service.example/get_favorite_orders_list.php?username=" + user));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
