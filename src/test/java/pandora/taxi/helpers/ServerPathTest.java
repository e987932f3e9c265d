package pandora.taxi.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.net.ServerSocket;

import pandora.taxi.TaxiTestBase;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pelvedor.taxi.async.LatLongTask;

public class ServerPathTest extends TaxiTestBase {

	@Test
	public void geocodedAddressPutsTheMapThereAndLooksBackToTheStreet() {
		MainActivity activity = start();
		GoogleMap map = new GoogleMap();

		new LatLongTask(map, activity).execute("აღმაშენებლის გამზირი 90");
		waitFor("the map to move", () -> map.getCameraPosition().target.latitude > 41);

		LatLng point = map.getCameraPosition().target;
		assertArrayEquals(new String[] { "თბილისი", "აღმაშენებლის გამზირი 90" }, MapUtils.getAddress(point, activity));
	}

	@Test
	public void failedRequestShowsServerError() throws Exception {
		MainActivity activity = start();
		MainActivity.srcLatLng = MyConstants.default_position;
		MainActivity.dstLatLng = new LatLng(41.71775, 44.7435);
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			activity.findViewById(R.id.rl_tarifs).performClick();
			waitFor("the error", () -> activity.getString(R.string.server_error).equals(toast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(0, MainActivity.tarif);
	}
}
