/*
 * Follows the assigned driver on a map while the order is active. onCreate reads the taxi id,
 * order id and pickup coordinates from extras, starts a thread that posts a runnable to the main
 * thread every 15 seconds, and starts TaxiWaitingService with the same ids. The runnable starts
 * GetTaxiPositionTask until MainActivity.driverArrived is true; then it clears the saved "orderId"
 * preference and interrupts the thread. The back key is swallowed, and onDestroy stops the thread
 * and the service. onResume applies the saved language and shows the cancelled dialog when the
 * static flag is set.
 */
package pandora.taxi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import pelvedor.taxi.async.GetTaxiPositionTask;
import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.helpers.General;
import pandora.taxi.sevices.TaxiWaitingService;

public class TrackTaxiDriverActivity extends Activity {
	private TextView tv_driver_header;
	private LatLng latLng;
	private Button b_ok_full_map;
	private GoogleMap map;
	private Typeface font;
	Handler handler;
	Thread thread;
	/**
	 * Reset to false on every onCreate and read in onResume; when true, the resumed screen shows
	 * the cancelled dialog, which finishes this activity.
	 */
	public static boolean isOrderCancelled;
	LocationManager locationManager;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOrderCancelled = false;
		Bundle bundle = getIntent().getExtras();
		String taxi_id = bundle.getString("taxi_id");
		final String order_id = bundle.getString("order_id");
		double src_lat = bundle.getDouble("src_lat");
		double src_lng = bundle.getDouble("src_lng");
		// The pickup point is handed to every GetTaxiPositionTask.
		latLng = new LatLng(src_lat, src_lng);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_track_taxi_driver);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		setUpViews();

		startThread(taxi_id, order_id);

		intent = new Intent(this, TaxiWaitingService.class);
		intent.putExtra("taxi_id", taxi_id);
		intent.putExtra("order_id", order_id);
		startService(intent);

	}

	public void setUpViews() {

		font = Typeface.createFromAsset(getAssets(), "bpg_nino_mtavruli_bold.ttf");
		tv_driver_header = (TextView) findViewById(R.id.tv_driver_header);
		tv_driver_header.setTypeface(font);
		// The header text comes from a separate Resources built with the MainActivity.language
		// locale, so it follows the app's chosen language rather than the device's.
		Configuration conf = getResources().getConfiguration();
		conf.locale = new Locale(MainActivity.language);
		Resources resources = new Resources(getAssets(), getResources().getDisplayMetrics(), conf);
		tv_driver_header.setText(resources.getString(R.string.driver_place));

		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.full_map)).getMap();
		setUpMap();
	}

	public void setUpMap() {
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(true);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.getUiSettings().setZoomControlsEnabled(false);
		}
	}

	public void startThread(final String taxi_id, final String order_id) {
		// Created on the main thread during onCreate, so posted runnables run on the UI thread,
		// where the tasks are started.
		handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (!MainActivity.driverArrived) {
					// The task receives the handler and the polling thread along with the map and
					// pickup point.
					new GetTaxiPositionTask(TrackTaxiDriverActivity.this, taxi_id, order_id, map, handler, locationManager, TrackTaxiDriverActivity.this,
							latLng, thread).execute();
				} else {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TrackTaxiDriverActivity.this);
					SharedPreferences.Editor editor = prefs.edit();
					// An empty "orderId" is written once the driver has arrived; commit writes it
					// synchronously.
					editor.putString("orderId", "");
					editor.commit();
					try {
						// Interrupting makes the loop's sleep throw InterruptedException, which
						// ends the run method and stops further polls.
						thread.interrupt();
					} catch (Exception e) {
						Log.e("misha", "Stop Thread Exception");
					}
				}
			}
		};

		thread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						// Posting comes before sleeping, so the first poll runs right away and
						// later ones follow every 15 seconds (0 s, 15 s, 30 s).
						handler.post(runnable);
						sleep(15000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
			}
		};
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is consumed, so this screen cannot be left with back;
		// repeat events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		try {
			Log.e("misha", "On onDestroy Thread Stopping");
			// Interrupting ends the polling loop; stopService ends the waiting service started in
			// onCreate with the same intent.
			thread.interrupt();
			stopService(intent);
		} catch (Exception e) {
			Log.e("misha", "On onDestroy Thread Exception");
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		SharedPreferences speachPreferences = getSharedPreferences("pandora.taxi.activities", Context.MODE_PRIVATE);
		// The language defaults to "ka" when none is saved; it is applied before the cancelled
		// check so the dialog uses it.
		String language = speachPreferences.getString("language", "ka");
		General.setLang(language, this);
		if (isOrderCancelled) {
			MyDialog.getOrderCancelledDialog(this, true);
		}
		super.onResume();
	}
}
