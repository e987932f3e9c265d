package pandora.taxi.sevices;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pandora.taxi.TaxiTestBase;

public class TaxiWaitingServiceTest extends TaxiTestBase {

	@Test
	public void aSecondStartLeavesNoPollingBehind() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxiWaitingService.class)
				.putExtra("taxi_id", "7").putExtra("order_id", "1");
		ServiceController<TaxiWaitingService> service = Robolectric.buildService(TaxiWaitingService.class, intent).create();
		service.startCommand(0, 1);
		Thread first = service.get().thread;
		service.startCommand(0, 2);
		service.destroy();

		first.join(5000);
		assertFalse(first.isAlive());
	}
}
