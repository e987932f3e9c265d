/*
 * Drives the full-screen map picker in two ways. First it is opened from the pickup dialog's map
 * icon, and its chosen point and address must come back through the result intent into that dialog
 * and the main map. Second it is started directly with an empty address, and leaving by minimize
 * must ask first and end with a cancelled result. Robolectric does not chain activities, so the
 * test builds the picker from the captured intent and later hands its result back to the caller by
 * hand.
 */
package pandora.taxi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import pandora.taxi.TaxiTestBase;

public class FullMapActivityTest extends TaxiTestBase {

	@Test
	public void fullMapHandsItsPointAndAddressBackToTheDialog() {
		MainActivity activity = start();
		activity.findViewById(R.id.rl_from).performClick();
		Dialog dialog = latestDialog();
		dialog.findViewById(R.id.iv_full_map).performClick();
		// The picker is started by the main activity, not the dialog, and this exact intent is
		// passed again to receiveResult so the result is matched to this request.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullMapActivity.class.getName(), started.getComponent().getClassName());

		FullMapActivity full = Robolectric.buildActivity(FullMapActivity.class, started).setup().get();
		GoogleMap map = map(full, R.id.full_map);
		full.findViewById(R.id.iv_full_map_zoom_in).performClick();
		// 17 is the zoom after a single zoom-in click from the picker's starting camera.
		assertEquals(17f, map.getCameraPosition().zoom, 0);
		chooseSuggestion((AutoCompleteTextView) full.findViewById(R.id.actv_places), map, "კოსტავას 30");
		waitFor("the looked-up address", () -> text(full, R.id.actv_places).equals("კოსტავას ქუჩა 30"));
		// a drag after the suggestion: the address handed back is the dragged-to one
		LatLng point = new LatLng(41.7000, 44.7933);
		// This drag comes after the suggestion was chosen, so the address sent back must be the
		// one looked up for this point.
		drag(map, point);
		waitFor("the dragged-to address", () -> text(full, R.id.actv_places).equals("რუსთაველის გამზირი 26"));
		// OK must finish the picker and leave the address in the result intent under the "address"
		// key.
		full.findViewById(R.id.b_ok_full_map).performClick();

		assertTrue(full.isFinishing());
		Intent result = shadowOf(full).getResultIntent();
		assertEquals("რუსთაველის გამზირი 26", result.getStringExtra("address"));
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
		// The returned full address is split on its trailing number: "… 26" becomes "26" in the
		// number box and the street alone in the places box.
		waitFor("the dialog's address", () -> text(dialog, R.id.et_street_no).equals("26"));
		assertEquals("რუსთაველის გამზირი", text(dialog, R.id.actv_places));
		// The main map's camera must follow the dragged point, not the earlier suggestion's
		// position.
		assertEquals(point, map(activity, R.id.map).getCameraPosition().target);
	}

	@Test
	public void minimizeAsksFirstAndReturnsNothing() {
		// An empty address extra opens the picker with nothing filled in, and no location provider
		// has been enabled, so the GPS button can only warn.
		Intent intent = new Intent().putExtra("address", "");
		FullMapActivity full = Robolectric.buildActivity(FullMapActivity.class, intent).setup().get();
		full.findViewById(R.id.iv_full_map_gps).performClick();
		assertEquals(full.getString(R.string.gps_warning), latestAlert());

		full.findViewById(R.id.iv_full_map_minimize).performClick();
		assertEquals(full.getString(R.string.no_save_chagens), latestAlert());
		// The positive button confirms leaving without saving.
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(full.isFinishing());
		// Minimizing returns RESULT_CANCELED with no data.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(full).getResultCode());
	}
}
