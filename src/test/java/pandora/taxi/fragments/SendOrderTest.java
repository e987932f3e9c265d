/*
 * Follows an order from sending to its outcome. The first test confirms the phone with an SMS code
 * before sending succeeds, checks the stored order, and has taxi 7 accept it, after which the
 * activity opens TrackTaxiDriverActivity and closes the timer. The others cover the taxi declining
 * (the cancelled dialog), the customer cancelling (order_status 6) and the three-minute timeout,
 * which asks first and then sends the order again. startWithRoute seeds the static route and a
 * stored phone so that sending needs no dialogs, and waitForTimer returns the waiting dialog once
 * its timer view shows.
 */
package pandora.taxi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.activities.TrackTaxiDriverActivity;

public class SendOrderTest extends TaxiTestBase {

	@Test
	public void acceptedOrderOpensTheDriverScreen() throws Exception {
		MainActivity activity = start();
		chooseRoute(activity);
		Dialog pickup = openDialog(activity, R.id.rl_from);
		((EditText) pickup.findViewById(R.id.et_comment)).setText("სადარბაზო 2 & 3");
		pickup.findViewById(R.id.b_ok_src).performClick();
		((EditText) activity.findViewById(R.id.et_phone)).setText("599123456");
		activity.findViewById(R.id.b_send_order).performClick();
		// A phone number without a confirmed SMS code is refused with a toast.
		assertEquals(activity.getString(R.string.sms_wrong), toast());

		activity.findViewById(R.id.b_send_sms).performClick();
		((EditText) activity.findViewById(R.id.et_sms)).setText(SmsTest.waitForSms("599123456"));
		activity.findViewById(R.id.b_send_order).performClick();
		Dialog timer = waitForTimer();
		JSONObject order = lastOrder();
		assertEquals(user, order.getString("username"));
		assertEquals("რუსთაველის გამზირი", order.getString("src_address"));
		assertEquals("სადარბაზო 2 & 3", order.getString("src_comment"));
		// The amount is tarif stored as a double, so 9 becomes "9.0".
		assertEquals("" + MainActivity.tarif + ".0", order.getString("amount"));

		driver("accept.php?taxi_id=7&order_id=" + order.getInt("id"));
		// Advancing the looper clock five seconds lets delayed status checks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("the driver screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent track = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrackTaxiDriverActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("7", track.getStringExtra("taxi_id"));
		// The pickup coordinates passed on are the ones MainActivity holds.
		assertEquals(MainActivity.srcLatLng.latitude, track.getDoubleExtra("src_lat", 0), 0);
		// The timer dialog must be closed once the driver screen starts.
		assertFalse(timer.isShowing());
	}

	@Test
	public void orderDeclinedByTheTaxiShowsTheCancelledDialog() throws Exception {
		MainActivity activity = startWithRoute();
		activity.findViewById(R.id.b_send_order).performClick();
		Dialog timer = waitForTimer();

		driver("status.php?status=8&order_id=" + lastOrder().getInt("id"));
		// Advancing the looper clock lets the activity's status check see the decline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		waitFor("the cancelled dialog", () -> latestDialog().findViewById(R.id.tv_cancell_header) != null);
		assertFalse(timer.isShowing());
	}

	@Test
	public void customerCancelsWhileWaiting() throws Exception {
		MainActivity activity = startWithRoute();
		activity.findViewById(R.id.b_send_order).performClick();
		Dialog timer = waitForTimer();

		timer.findViewById(R.id.b_cancel_order).performClick();

		waitFor("the cancelled dialog", () -> latestDialog().findViewById(R.id.tv_cancell_header) != null);
		// Cancelling from the timer stores order_status 6 on the server.
		assertEquals(6, lastOrder().getInt("order_status"));
	}

	@Test
	public void timeUpAsksAndAgreeSendsTheOrderAgain() throws Exception {
		MainActivity activity = startWithRoute();
		activity.findViewById(R.id.b_send_order).performClick();
		Dialog timer = waitForTimer();

		// Three minutes of looper time let the waiting timer run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertFalse(timer.isShowing());
		assertEquals(activity.getString(R.string.order_time_is_up), latestAlert());
		clickAlertButton(DialogInterface.BUTTON_POSITIVE);

		waitFor("the order sent again", () -> {
			try {
				// After agreeing, the order is back at order_status 1.
				return lastOrder().getInt("order_status") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// A new timer dialog must be shown, not the old one reused.
		assertTrue(waitForTimer() != timer);
	}

	/** A route and a fare already chosen, and a number confirmed on an earlier order. */
	private static MainActivity startWithRoute() {
		// commit writes synchronously, so the phone number is stored before the activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("pandora_taxi", Context.MODE_PRIVATE).edit()
				.putString("mobile_phone", "599123456").commit();
		MainActivity.selected_order_src_place = "რუსთაველის გამზირი";
		MainActivity.srcStreetNo = "10";
		MainActivity.srcLatLng = new LatLng(41.6959, 44.7982);
		MainActivity.selected_order_dst_place = "ჭავჭავაძის გამზირი";
		MainActivity.dstStreetNo = "40";
		MainActivity.dstLatLng = new LatLng(41.71775, 44.7435);
		// These statics are set before start so the launch sees a complete route; tarif 9 yields
		// the amount "9.0".
		MainActivity.tarif = 9;
		return start();
	}

	private static Dialog waitForTimer() {
		// Checking for the timer view tells the waiting dialog apart from any other dialog.
		waitFor("the timer dialog", () -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.tv_order_timer) != null);
		assertNotNull(latestDialog());
		return latestDialog();
	}
}
