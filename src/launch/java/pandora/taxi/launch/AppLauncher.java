/*
 * Brings the app up headless and prints what the order screen shows, then saves the screen as an
 * image. The server is started and a Google account and the network location provider are set up
 * on the shadow services before the activity is built, because MainActivity.onCreate reads the
 * account as it starts. After setup the main looper is drained so that posted work, such as the
 * fragment commit, has run. Only then is the view tree read and drawn.
 */
package pandora.taxi.launch;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import pandora.taxi.activities.MainActivity;
import taxiserver.TaxiServer;

/**
 * Starts the app as a user would: the server stand-in, then MainActivity under Robolectric on a
 * phone-sized screen. Prints the order screen's texts and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		System.out.println("taxi server on 127.0.0.1:" + TaxiServer.start());
		Context app = RuntimeEnvironment.getApplication();
		// The account name comes from the taxi.user system property, and MainActivity takes
		// gmainUser from the first com.google account it finds.
		shadowOf(AccountManager.get(app)).addAccount(new Account(System.getProperty("taxi.user", "nino@example.com"), "com.google"));
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks queued on the main looper, among them the commit that displayView(0)
		// makes, so the order fragment's views are in the tree before they are printed.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// gmainUser is null here if no com.google account was found.
		System.out.println("== " + activity.getActionBar().getTitle() + " (" + MainActivity.gmainUser + ")");
		printTexts(screen);
		// The size comes from the layout pass that setup ran: 360x640dp at xhdpi (density 2) gives
		// a 720x1280 pixel bitmap.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The taxi.png system property sets the output path.
		File png = new File(System.getProperty("taxi.png", "target/order-screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture of the order screen: " + png);
	}

	/**
	 * Walks the tree depth first in child order. A view that is not VISIBLE is skipped together
	 * with all of its children. A TextView prints its text, or its hint in brackets when the text
	 * is empty; for example, an empty field with hint "Phone" prints "  [Phone]". A view with
	 * neither is skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
