package pandora.taxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import taxiserver.TaxiServer;

/** Runs the app under Robolectric against the server stand-in, as the device's Google user. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class TaxiTestBase {

	/** The device's Google account: a new user for each test, as the server keeps favorites per user. */
	protected static String user;
	private static int users;

	@Before
	public void startServerAndResetOrder() throws Exception {
		TaxiServer.start();
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		user = "user" + (++users) + "-" + System.nanoTime() + "@example.com";
		shadowOf(accounts).addAccount(new Account(user, "com.google"));
		// the phone finds itself through the network; GPS stays off until a test turns it on
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setLocationEnabled(true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// a new process: no order put together yet
		MainActivity.gmainUser = null;
		MainActivity.language = null;
		MainActivity.selected_order_src_place = null;
		MainActivity.selected_order_dst_place = null;
		MainActivity.srcComment = null;
		MainActivity.dstComment = null;
		MainActivity.srcStreetNo = null;
		MainActivity.dstStreetNo = null;
		MainActivity.srcLatLng = null;
		MainActivity.dstLatLng = null;
		MainActivity.tarif = 0;
		MainActivity.details = null;
		MainActivity.temp_details = null;
		MainActivity.hour = null;
		MainActivity.minute = null;
		MainActivity.driverArrived = false;
	}

	/** Runs the main looper until the condition holds, as background tasks answer. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The newest shown dialog that holds the view. */
	protected static Dialog dialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog shows view " + viewId);
	}

	protected static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static GoogleMap map(Activity activity, int id) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
	}

	/**
	 * Lets the map report its moves and the lookups that they start answer, as they have by the time
	 * a user acts: the lookups run one after another, so a mark queued behind them runs when all have.
	 */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			if (!done.await(20, TimeUnit.SECONDS)) {
				fail("timed out waiting for the lookups");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the map to the point, as a user would: after the map has reported its earlier moves. */
	protected static void drag(GoogleMap map, LatLng point) {
		settle();
		map.moveCamera(CameraUpdateFactory.newLatLng(point));
	}

	/** Types into an address field, once the map has settled, takes the first suggestion and waits until the map has moved to it. */
	protected static void chooseSuggestion(AutoCompleteTextView places, GoogleMap map, String typed) {
		settle();
		LatLng before = map.getCameraPosition().target;
		places.setText(typed);
		waitFor("suggestions", () -> places.getAdapter().getCount() > 0);
		places.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		popup.performItemClick(0);
		waitFor("the map to move", () -> !map.getCameraPosition().target.equals(before));
	}

	/** Opens a row's dialog once the last one's map has gone, and lets the map report where it opened. */
	protected static Dialog openDialog(Activity activity, int row) {
		waitFor("the map fragment to go", () -> activity.getFragmentManager().findFragmentById(R.id.map) == null);
		activity.findViewById(row).performClick();
		settle();
		return latestDialog();
	}

	/** Opens the pickup or destination dialog from its row and chooses the first suggestion. */
	protected static Dialog openAndChoose(Activity activity, int row, String typed) {
		Dialog dialog = openDialog(activity, row);
		chooseSuggestion((AutoCompleteTextView) dialog.findViewById(R.id.actv_places), map(activity, R.id.map), typed);
		return dialog;
	}

	/** Chooses a pickup and a destination through their dialogs and waits for the fare. */
	protected static void chooseRoute(Activity activity) {
		openAndChoose(activity, R.id.rl_from, "რუსთაველის 10").findViewById(R.id.b_ok_src).performClick();
		openAndChoose(activity, R.id.rl_to, "ჭავჭავაძის 40").findViewById(R.id.b_ok_src).performClick();
		waitFor("the fare", () -> MainActivity.tarif != 0);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void clickAlertButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A request to the servers, through the same proxy as the app's. */
	protected static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The newest order on the server. */
	protected static JSONObject lastOrder() throws Exception {
		JSONArray orders = new JSONArray(driver("orders.php"));
		return orders.getJSONObject(orders.length() - 1);
	}

	/** Plays the driver: a call to the server's driver side. */
	protected static String driver(String pathAndQuery) throws Exception {
		return get("http://taxi-service.example/driver/" + pathAndQuery);
	}
}
