package pandora.taxi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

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
		// the standard tariff: 3 lari and 1 lari a kilometre, rounded up
		double km = MapUtils.getDistance(MainActivity.srcLatLng, MainActivity.dstLatLng) / 1000;
		assertEquals("" + (int) Math.ceil(3 + km), text(activity, R.id.tv_order_selected_tarif));
	}

	@Test
	public void okWithoutAddressIsRefused() {
		MainActivity activity = start();
		activity.findViewById(R.id.rl_to).performClick();
		Dialog dialog = latestDialog();

		dialog.findViewById(R.id.b_ok_src).performClick();

		assertEquals(activity.getString(R.string.empty_address), latestAlert());
		assertNull(MainActivity.dstLatLng);
	}
}
