/*
 * Tests the pickup dialog. A chosen suggestion is split into street and number and moves the map
 * to that house, and a map drag looks up a new address. OK stores the street, the typed number and
 * the dragged point. A reopened dialog keeps the stored pickup until the next drag. Dismissing
 * with an outside touch must leave both rows able to open fresh dialogs, the zoom buttons must
 * stay within 12 to 20, the GPS button must warn or follow a fix, and OK must be refused without a
 * house number.
 */
package pandora.taxi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;

public class PickupTest extends TaxiTestBase {

	@Test
	public void chosenSuggestionAndDraggedMapBecomeThePickup() {
		MainActivity activity = start();
		// The suggestion text is split into the street in the places box and "120" in the number
		// box.
		Dialog dialog = openAndChoose(activity, R.id.rl_from, "აღმაშენებლის 120");
		assertEquals("აღმაშენებლის გამზირი", text(dialog, R.id.actv_places));
		assertEquals("120", text(dialog, R.id.et_street_no));
		// the map goes to house 120, not to the street's first house
		GoogleMap map = map(activity, R.id.map);
		assertEquals(41.71917, map.getCameraPosition().target.latitude, 1e-5);
		assertEquals(44.79533, map.getCameraPosition().target.longitude, 1e-5);

		// a drag to Rustaveli avenue looks that address up; the user then types another number
		drag(map, new LatLng(41.7000, 44.7933));
		waitFor("the looked-up address", () -> text(dialog, R.id.actv_places).equals("რუსთაველის გამზირი"));
		// The lookup fills the number box with 26; the test then overwrites it.
		assertEquals("26", text(dialog, R.id.et_street_no));
		((EditText) dialog.findViewById(R.id.et_street_no)).setText("28");

		dialog.findViewById(R.id.b_ok_src).performClick();
		assertEquals("რუსთაველის გამზირი 28", text(activity, R.id.tv_selected_order_src_place));
		// The stored point is the dragged-to one, even though the typed number differs from the
		// looked-up one.
		assertEquals(new LatLng(41.7000, 44.7933), MainActivity.srcLatLng);
		// With no destination the fare label keeps its initial 0.0.
		assertEquals("0.0", text(activity, R.id.tv_order_selected_tarif));

		// reopened, the dialog keeps the pickup as saved, typed number included, until the first drag
		Dialog again = openDialog(activity, R.id.rl_from);
		// Each opening creates a new dialog instance.
		assertNotSame(dialog, again);
		assertEquals("რუსთაველის გამზირი", text(again, R.id.actv_places));
		// The typed 28 is kept rather than the looked-up 26.
		assertEquals("28", text(again, R.id.et_street_no));
		again.findViewById(R.id.b_ok_src).performClick();
		assertEquals("რუსთაველის გამზირი 28", text(activity, R.id.tv_selected_order_src_place));
		Dialog third = openDialog(activity, R.id.rl_from);
		drag(map(activity, R.id.map), new LatLng(41.7130, 44.7744));
		waitFor("the dragged-to address", () -> text(third, R.id.actv_places).equals("კოსტავას ქუჩა"));
		// After a drag, the looked-up street and number replace the stored ones.
		assertEquals("30", text(third, R.id.et_street_no));
	}

	@Test
	public void aTapOutsideEitherDialogLeavesBothRowsWorking() {
		MainActivity activity = start();
		// The order from, to, from checks that a row can be opened again after the other one was
		// dismissed.
		int[] rows = {R.id.rl_from, R.id.rl_to, R.id.rl_from};
		Dialog previous = null;
		for (int row : rows) {
			activity.findViewById(row).performClick();
			Dialog dialog = latestDialog();
			assertNotSame(previous, dialog);
			assertTrue(dialog.isShowing());
			// A dialog closes on this outside touch only if it was set to be cancelled on outside
			// touches.
			dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
			assertFalse(dialog.isShowing());
			// Dismissing must also remove the map fragment before the next row is opened.
			waitFor("the map fragment to go", () -> activity.getFragmentManager().findFragmentById(R.id.map) == null);
			previous = dialog;
		}
	}

	@Test
	public void mapControlsKeepZoomWithinBoundsAndFollowTheGpsFix() {
		MainActivity activity = start();
		activity.findViewById(R.id.rl_from).performClick();
		Dialog dialog = latestDialog();
		GoogleMap map = map(activity, R.id.map);
		for (int i = 0; i < 10; i++) {
			dialog.findViewById(R.id.iv_map_plus).performClick();
		}
		// Ten clicks overshoot the range whatever the step, so the zoom must stop at 20.
		assertEquals(20f, map.getCameraPosition().zoom, 0);
		for (int i = 0; i < 10; i++) {
			dialog.findViewById(R.id.iv_map_minus).performClick();
		}
		// Likewise ten minus clicks must stop at 12.
		assertEquals(12f, map.getCameraPosition().zoom, 0);

		dialog.findViewById(R.id.iv_map_round).performClick();
		// No location provider is enabled yet, so the button only warns.
		assertEquals(activity.getString(R.string.gps_warning), latestAlert());

		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS enabled, the click waits for a fix; simulateLocation then delivers one.
		dialog.findViewById(R.id.iv_map_round).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.71775);
		fix.setLongitude(44.7435);
		shadowOf(locationManager).simulateLocation(fix);
		waitFor("the fix's address", () -> text(dialog, R.id.actv_places).equals("ჭავჭავაძის გამზირი"));
		// The camera moves to the fix's exact coordinates.
		assertEquals(new LatLng(41.71775, 44.7435), map.getCameraPosition().target);
		assertEquals("40", text(dialog, R.id.et_street_no));

		dialog.findViewById(R.id.iv_close_round).performClick();
		// The close icon clears both the street and the number.
		assertEquals("", text(dialog, R.id.actv_places));
		assertEquals("", text(dialog, R.id.et_street_no));
	}

	@Test
	public void okWithoutStreetNumberIsRefused() {
		MainActivity activity = start();
		Dialog dialog = openAndChoose(activity, R.id.rl_from, "ჭავჭავაძის");
		((EditText) dialog.findViewById(R.id.et_street_no)).setText("");

		dialog.findViewById(R.id.b_ok_src).performClick();

		assertEquals(activity.getString(R.string.empty_street_no), latestAlert());
		assertTrue(dialog.isShowing());
		// A refused OK must not store any pickup point.
		assertEquals(null, MainActivity.srcLatLng);
	}
}
