/*
 * Tests the fare row and the extra-parameters dialog. The fare is refused with a toast while
 * either end of the route is missing, and the pickup is checked before the destination. Choosing
 * the first two parameters writes a comma-joined label, sets details[0] and leads to a recomputed
 * fare above the standard one.
 */
package pandora.taxi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.helpers.MyConstants;

public class FareTest extends TaxiTestBase {

	@Test
	public void fareNeedsBothEnds() {
		MainActivity activity = start();
		activity.findViewById(R.id.rl_tarifs).performClick();
		assertEquals(activity.getString(R.string.src_warning), toast());

		// Only the pickup is set here, to the default position, so the refusal moves on to the
		// destination warning.
		MainActivity.srcLatLng = MyConstants.default_position;
		activity.findViewById(R.id.rl_tarifs).performClick();
		assertEquals(activity.getString(R.string.dst_warning), toast());
	}

	@Test
	public void comfortParameterRaisesTheFare() {
		MainActivity activity = start();
		chooseRoute(activity);
		int standard = MainActivity.tarif;

		activity.findViewById(R.id.rl_add_parameters).performClick();
		Dialog dialog = latestDialog();
		ListView parameters = (ListView) dialog.findViewById(R.id.lv_parameters);
		// The list rows exist only after the main looper runs, so it is idled before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		parameters.getChildAt(0).performClick();
		parameters.getChildAt(1).performClick();
		dialog.findViewById(R.id.b_ok_add_parameters).performClick();

		// Chosen parameters are joined with ", " in list order.
		assertEquals("კომფორტ კლასი, კონდიციონერი", text(activity, R.id.tv_selected_add_parameters));
		assertTrue(MainActivity.details[0]);
		// The higher fare is computed asynchronously, so it is polled for.
		waitFor("the comfort fare", () -> MainActivity.tarif > standard);
		assertEquals("" + MainActivity.tarif, text(activity, R.id.tv_order_selected_tarif));
	}
}
