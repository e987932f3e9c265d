/*
 * Checks the destination dialog. After a full route is chosen, the destination label must name
 * house 40, the point must be that house's, and the fare must follow the straight-line distance. A
 * number typed by hand must survive reopening the dialog. OK must be refused with an empty-address
 * alert until a map drag has looked an address up, and dstLatLng stays null until then.
 */
package pandora.taxi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.helpers.MapUtils;

public class DestinationTest extends TaxiTestBase {

	@Test
	public void destinationAfterPickupShowsTheFare() {
		MainActivity activity = start();

		chooseRoute(activity);

		assertEquals("ჭავჭავაძის გამზირი 40", text(activity, R.id.tv_selected_order_dest_place));
		// house 40, halfway along the avenue, not its first house
		assertEquals(41.71775, MainActivity.dstLatLng.latitude, 1e-5);
		assertEquals(44.7435, MainActivity.dstLatLng.longitude, 1e-5);
		// the standard tariff: 3 lari and 1 lari a kilometre, rounded up
		double km = MapUtils.getDistance(MainActivity.srcLatLng, MainActivity.dstLatLng) / 1000;
		assertEquals("" + (int) Math.ceil(3 + km), text(activity, R.id.tv_order_selected_tarif));

		// a number typed by hand stays when the dialog is opened again and closed with OK
		Dialog dialog = openDialog(activity, R.id.rl_to);
		((EditText) dialog.findViewById(R.id.et_street_no)).setText("42");
		dialog.findViewById(R.id.b_ok_src).performClick();
		Dialog again = openDialog(activity, R.id.rl_to);
		assertEquals("42", text(again, R.id.et_street_no));
		again.findViewById(R.id.b_ok_src).performClick();
		// The label joins the street and the number with a single space.
		assertEquals("ჭავჭავაძის გამზირი 42", text(activity, R.id.tv_selected_order_dest_place));
	}

	@Test
	public void okIsRefusedUntilTheFirstDragFindsAnAddress() {
		MainActivity activity = start();
		activity.findViewById(R.id.rl_to).performClick();
		Dialog dialog = latestDialog();

		dialog.findViewById(R.id.b_ok_src).performClick();
		assertEquals(activity.getString(R.string.empty_address), latestAlert());
		// A refused OK must leave the destination point unset.
		assertNull(MainActivity.dstLatLng);

		drag(map(activity, R.id.map), new LatLng(41.7130, 44.7744));
		waitFor("the dragged-to address", () -> text(dialog, R.id.actv_places).equals("კოსტავას ქუჩა"));
		// The drag fills the number box with the looked-up house number as well as the street.
		assertEquals("30", text(dialog, R.id.et_street_no));
		dialog.findViewById(R.id.b_ok_src).performClick();
		assertEquals("კოსტავას ქუჩა 30", text(activity, R.id.tv_selected_order_dest_place));
	}
}
