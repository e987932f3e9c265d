package pandora.taxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import pandora.taxi.activities.MainActivity;
import taxiserver.TaxiServer;

/** Runs the app under Robolectric against the server stand-in, as the device's Google user. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class TaxiTestBase {

	protected static final String USER = "nino@example.com";

	@Before
	public void startServerAndResetOrder() throws Exception {
		TaxiServer.start();
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account(USER, "com.google"));
		// a new process: no order put together yet
		MainActivity.gmainUser = null;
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

	/** Plays the driver: a call to the server's driver side. */
	protected static String driver(String pathAndQuery) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://taxi-service.example/driver/" + pathAndQuery)
				.openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
