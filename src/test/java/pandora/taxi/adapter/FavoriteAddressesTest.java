/*
 * Exercises saving, choosing, showing and deleting the user's favorite addresses, and checks each
 * change against the server's list, not just the screen. Addresses are saved from the place
 * dialog's star, seeded through the add endpoint, picked through ChooseFavoriteAddresActivity's
 * result, and browsed from the drawer's addresses screen. There a row opens a view-only detail
 * dialog and its delete icon asks before removing. favorites reads the server list and turns any
 * failure into an AssertionError, so waitFor conditions can call it.
 */
package pandora.taxi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.ChooseFavoriteAddresActivity;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;

public class FavoriteAddressesTest extends TaxiTestBase {

	@Test
	public void starSavesTheDialogsAddressForTheUser() throws Exception {
		MainActivity activity = start();
		Dialog dialog = openAndChoose(activity, R.id.rl_from, "კოსტავას 5");
		((EditText) dialog.findViewById(R.id.et_comment)).setText("სადარბაზო #2 & 3, 50% ფასდაკლება");

		// The star asks for confirmation, naming only the street, without the house number.
		dialog.findViewById(R.id.iv_favorite_star).performClick();
		assertEquals(activity.getString(R.string.favorite_save_warining) + " კოსტავას ქუჩა", latestAlert());
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);

		// The save runs asynchronously, so the server list is polled until it holds the new row.
		waitFor("the saved address", () -> favorites().length() == 1);
		JSONObject saved = favorites().getJSONObject(0);
		assertEquals("კოსტავას ქუჩა", saved.getString("address"));
		assertEquals("5", saved.getString("street_no"));
		// The comment holds &, # and %, which would break a query string if sent raw; it must come
		// back unchanged.
		assertEquals("სადარბაზო #2 & 3, 50% ფასდაკლება", saved.getString("comment"));
		LatLng point = map(activity, R.id.map).getCameraPosition().target;
		// The saved latitude is the map's current camera target.
		assertEquals(point.latitude, saved.getDouble("lat"), 1e-9);
	}

	@Test
	public void starWithoutAddressSavesNothing() throws Exception {
		MainActivity activity = start();
		// The dialog is opened without choosing any place, so the address box is still empty.
		activity.findViewById(R.id.rl_from).performClick();

		latestDialog().findViewById(R.id.iv_favorite_star).performClick();

		assertEquals(activity.getString(R.string.favorite_name_empty), latestAlert());
		// An empty address must not reach the server at all.
		assertEquals(0, favorites().length());
	}

	@Test
	public void chosenFavoriteFillsTheDialog() throws Exception {
		// Seeding before start means the chooser's first fetch already finds this address.
		addFavorite("ჭავჭავაძის გამზირი", "40", "მეორე სადარბაზო", 41.71775, 44.7435);
		MainActivity activity = start();
		activity.findViewById(R.id.rl_to).performClick();
		Dialog dialog = latestDialog();
		dialog.findViewById(R.id.iv_favorite_choose).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();

		ChooseFavoriteAddresActivity choose = Robolectric.buildActivity(ChooseFavoriteAddresActivity.class, started).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.lv_adresses);
		// The adapter is set asynchronously, and the child count also needs the row to be laid
		// out.
		waitFor("the user's addresses", () -> list.getAdapter() != null && list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		// Picking a row finishes the chooser with that address in its result intent.
		assertTrue(choose.isFinishing());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(choose).getResultIntent());

		assertEquals("ჭავჭავაძის გამზირი", text(dialog, R.id.actv_places));
		assertEquals("40", text(dialog, R.id.et_street_no));
		assertEquals("მეორე სადარბაზო", text(dialog, R.id.et_comment));
		// The main map moves to the saved coordinates, not to a lookup of the street.
		assertEquals(new LatLng(41.71775, 44.7435), map(activity, R.id.map).getCameraPosition().target);
	}

	@Test
	public void favoritesScreenShowsAndDeletesTheUsersAddresses() throws Exception {
		addFavorite("რუსთაველის გამზირი", "10", "", 41.6959, 44.7982);
		MainActivity activity = start();
		activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// A null view is enough here: position 1 selects the addresses entry in the drawer.
		drawer.performItemClick(null, 1, 1);
		// Idling the main looper lets the screen change triggered by the drawer run before its
		// views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.lv_adresses);
		waitFor("the user's addresses", () -> list.getAdapter() != null && list.getChildCount() == 1);
		// The activity holds a single row, so looking up the first matching view finds its
		// address.
		assertEquals("რუსთაველის გამზირი", text(activity, R.id.tv_address_item));

		list.getChildAt(0).performClick();
		Dialog detail = latestDialog();
		assertEquals(activity.getString(R.string.favorite_address), text(detail, R.id.tv_destination_header));
		assertEquals("10", text(detail, R.id.et_street_no));
		// The detail is view-only, so its OK button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.b_ok_src).getVisibility());
		assertEquals(new LatLng(41.6959, 44.7982), map(activity, R.id.map).getCameraPosition().target);
		detail.findViewById(R.id.iv_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the detail must also remove the map fragment from the activity.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.map) == null);
		// after back, too, the detail opens again
		list.getChildAt(0).performClick();
		// Back is the second way of closing, and the row must still open the detail afterwards.
		latestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performClick();
		assertTrue(latestDialog().isShowing());
		latestDialog().findViewById(R.id.iv_close).performClick();

		// The delete icon sits inside the row, so it is found within the row view, not the
		// activity.
		list.getChildAt(0).findViewById(R.id.iv_delete_address).performClick();
		assertEquals(activity.getString(R.string.delete_address) + " რუსთაველის გამზირი", latestAlert());
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("the deleted address", () -> favorites().length() == 0);
		// The adapter must drop the row too, not only the server.
		assertEquals(0, list.getAdapter().getCount());
	}

	private static void addFavorite(String address, String streetNo, String comment, double lat, double lng)
			throws Exception {
		get("http://taxi-api.example/add_address.php?username=" + user + "&address=" + URLEncoder.encode(address, "UTF-8")
				+ "&street_no=" + streetNo + "&comment=" + URLEncoder.encode(comment, "UTF-8") + "&lat=" + lat + "&lng=" + lng);
	}

	/** The user's favorite addresses as the server holds them. */
	private static JSONArray favorites() {
		try {
			return new JSONArray(get("http://taxi-service.example/get_favorite_addresses_list.php?username=" + user));
		} catch (Exception e) {
			// Wrapping in an unchecked AssertionError lets lambdas call this without a throws
			// clause.
			throw new AssertionError(e);
		}
	}
}
