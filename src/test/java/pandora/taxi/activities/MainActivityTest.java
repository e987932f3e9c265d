/*
 * Checks what a plain launch of MainActivity sets up: the static language, user and five-entry
 * details array, the order screen's labels and send button, the two favorites menu items, and the
 * side drawer, which stays hidden until the home item is selected. The static fields are read
 * straight off the class, so they hold whatever this launch wrote.
 */
package pandora.taxi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import pandora.taxi.TaxiTestBase;

public class MainActivityTest extends TaxiTestBase {

	@Test
	public void startShowsOrderScreenMenuAndDrawer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("ka", MainActivity.language);
		assertEquals(user, MainActivity.gmainUser);
		// details holds one flag per extra ride parameter, five in all.
		assertEquals(5, MainActivity.details.length);
		assertEquals("საიდან", ((TextView) activity.findViewById(R.id.tv_order_src_place)).getText().toString());
		assertEquals("სად", ((TextView) activity.findViewById(R.id.tv_order_dest_place)).getText().toString());
		assertNotNull(activity.findViewById(R.id.b_send_order));
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.add_favorite));
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.get_favorite));

		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		assertEquals(View.GONE, drawer.getVisibility());
		// The test passes the home item straight to onOptionsItemSelected instead of clicking a
		// toolbar.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals(2, drawer.getAdapter().getCount());
		// Only a word stem of the addresses entry is matched, so any label containing it passes.
		assertTrue(drawer.getAdapter().getItem(1).toString().contains("მისამართ"));
	}
}
