/*
 * Covers the driver-tracking screen as it is opened for an order that taxi 7 has accepted. The
 * driver's position and the order's status are set through the driver helper before the activity
 * starts, so its first checks already see them. An arrived driver must raise the arrival alert,
 * centre the map on the driver and start TaxiWaitingService, which posts one notification and
 * stops itself. A cancelled order must show the cancelled dialog. acceptedOrder builds the intent
 * both tests start from.
 */
package pandora.taxi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.sevices.TaxiWaitingService;

public class TrackTaxiDriverActivityTest extends TaxiTestBase {

	@Test
	public void arrivedDriverIsShownAndTheServiceNotifies() throws Exception {
		Intent intent = acceptedOrder();
		driver("move.php?taxi_id=7&lat=41.6990&lng=44.7960");
		driver("status.php?status=3&order_id=" + intent.getStringExtra("order_id"));

		TrackTaxiDriverActivity track = Robolectric.buildActivity(TrackTaxiDriverActivity.class, intent).setup().get();
		assertEquals(track.getString(R.string.driver_place), text(track, R.id.tv_driver_header));
		String arrived = "თქვენთან მოვიდა Toyota Prius, სახელმწიფო ნომრით TX-007-GE";
		// driverArrived is a static flag on MainActivity; it is polled because the arrival check
		// completes asynchronously.
		waitFor("the arrival dialog", () -> MainActivity.driverArrived);
		assertEquals(arrived + ". გმადლობთ!", latestAlert());
		// The camera centres on the position set through move.php, not on the pickup point passed
		// in the intent.
		assertEquals(new LatLng(41.6990, 44.7960), map(track, R.id.full_map).getCameraPosition().target);

		// Robolectric only records the service start, so the service is built from that intent and
		// its extras match what the activity sent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<TaxiWaitingService> service = Robolectric.buildService(TaxiWaitingService.class, started).create();
		// Flags 0 and start id 1 stand in for the system's first start of the service.
		service.startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) track.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification text is the alert's text without the trailing ". გმადლობთ!".
		assertEquals(arrived, notification.extras.getString(Notification.EXTRA_TEXT));
		// Having posted its notification, the service must have stopped itself; destroy then runs
		// its teardown.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void cancelledOrderShowsTheCancelledDialog() throws Exception {
		Intent intent = acceptedOrder();
		driver("status.php?status=7&order_id=" + intent.getStringExtra("order_id"));

		Robolectric.buildActivity(TrackTaxiDriverActivity.class, intent).setup();

		// isOrderCancelled is a static flag on the activity, set once the cancelled status has
		// been seen.
		waitFor("the cancelled dialog", () -> TrackTaxiDriverActivity.isOrderCancelled);
		assertTrue(latestDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_cancelled), text(latestDialog(), R.id.tv_cancell_header));
	}


	/** An order that taxi 7 accepted: the intent with which the waiting dialog opens this screen. */
	private static Intent acceptedOrder() throws Exception {
		start();
		// The order is created directly through the admin endpoint, not the UI, and the response
		// body is used as the order id.
		String orderId = get("http://taxi-service.example/admin/ajax/add_order_for_ajax.php?username=" + user
				+ "&src_lat=41.6959&src_lng=44.7982");
		driver("accept.php?taxi_id=7&order_id=" + orderId);
		// Taxi and order ids go in as strings and the pickup coordinates as doubles, as the
		// tracking screen reads them.
		return new Intent(RuntimeEnvironment.getApplication(), TrackTaxiDriverActivity.class)
				.putExtra("taxi_id", "7").putExtra("order_id", orderId)
				.putExtra("src_lat", 41.6959).putExtra("src_lng", 44.7982);
	}
}
