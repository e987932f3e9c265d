/*
 * Full-screen map picker that returns a location and an address to its caller. It reads the
 * "latLng" and "address" extras, falls back to fixed coordinates and empty text, and centers the
 * map there. Every camera move starts a reverse-lookup task that is handed the text field, and
 * choosing a suggestion starts LatLongTask on the map. The OK button puts the camera center and
 * the field's address into the starting intent and finishes with RESULT_OK. The minimize button
 * asks first, then finishes without setting a result.
 */
package pandora.taxi.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import pelvedor.taxi.async.FullMapGetAddressFormLatLngTask;
import pelvedor.taxi.async.LatLongTask;
import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.adapter.PlacesAutoCompleteAdapter;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.MapUtils;
import pandora.taxi.helpers.MyConstants;

public class FullMapActivity extends Activity {

	private GoogleMap map;
	/**
	 * Tracked apart from the map's real zoom; the zoom buttons step from this stored value, not
	 * from the camera.
	 */
	private int zoomLevel;
	private LatLng latLng;
	private AutoCompleteTextView autoCompView;
	/**
	 * Changes only through the extras or a chosen suggestion; text typed into the field is not
	 * copied here.
	 */
	private String address;
	private Button b_ok_full_map;
	private Typeface font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_full_map);
		
		// The launching intent must carry extras, since the bundle is used without a null check.
		Bundle bundle = getIntent().getExtras();
		latLng = (LatLng) bundle.get("latLng");
		address = bundle.getString("address");

		if (latLng == null) {
			latLng = MyConstants.default_position;
		}   
		if (address == null)
			address = "";
		setUpViews();

	}

	public void setUpViews() {
		zoomLevel = 16;
		font = Typeface.createFromAsset(getAssets(), "bpg_nino_mtavruli_bold.ttf");
		autoCompView = (AutoCompleteTextView) findViewById(R.id.actv_places);
		autoCompView.setTypeface(font);

		autoCompView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.list_places_item_xml));
		// Raising the threshold before setText stops the preset address from opening the
		// suggestion list; it is set back to 1 so typing one character shows suggestions.
		autoCompView.setThreshold(Integer.MAX_VALUE);
		autoCompView.setText(address);
		autoCompView.setThreshold(1);
		b_ok_full_map = (Button) findViewById(R.id.b_ok_full_map);

		// getMap can return null, which setUpMap checks before touching the map.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.full_map)).getMap();
		setUpMap();
		b_ok_full_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = getIntent();
				// The returned position is the camera target, so the point centered on screen is
				// what the caller receives.
				i.putExtra("latLng", map.getCameraPosition().target);
				i.putExtra("address", autoCompView.getText().toString());
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	public void setUpMap() {
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(false);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.getUiSettings().setZoomControlsEnabled(false);
			// The camera jumps to the start point without animation, then the zoom to 16 is
			// animated.
			map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));

			autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The chosen suggestion is looked up, and the map moves there.
					address = (String) adapterView.getItemAtPosition(position);
					
					if (General.isNetworkAvailable(FullMapActivity.this)) {
						new LatLongTask(map, FullMapActivity.this).execute(address);
					} else {
						MyDialog.getSimpleDialog(FullMapActivity.this, "გთხოვთ ჩართოთ ინტერნეტი");
					}
				}
			});

			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					// Clearing first keeps at most one marker on the map.
					map.clear();
					General.setMarker(map, point);
					latLng = point;
				}
			});
			
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
					new FullMapGetAddressFormLatLngTask(FullMapActivity.this, position.target, autoCompView).execute();
				}
			});
		}
	}

	public void clickClearAdress(View v) {
		autoCompView.setText("");
	}

	/**
	 * Each tap adds one level, e.g. 16 becomes 17; this method sets no upper or lower bound.
	 */
	public void clickMapZoomIn(View v) {
		General.vibrate(this, 100);
		++zoomLevel;
		map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}

	public void clickMapZoomOut(View v) {
		General.vibrate(this, 100);
		--zoomLevel;  
		map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}

	/**
	 * Agree finishes without setResult, so the caller gets a cancelled result and the chosen
	 * position is dropped.
	 */
	public void clickMapMinimize(View v) {
		General.vibrate(this, 100);
		AlertDialog.Builder dialog = new AlertDialog.Builder(FullMapActivity.this);
		dialog.setMessage(getString(R.string.no_save_chagens));
		dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
		
		
	}

	public void clickMapGps(View v) {
		General.vibrate(this, 100);
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only the GPS provider is checked; if it is off, the settings prompt is shown instead of
		// moving the map.
		boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps_enabled) {
			AlertDialog.Builder gpsDialog = MyDialog.getLocationDialog(this, getString(R.string.gps_warning));
			gpsDialog.show();
		} else {
			MapUtils.setMyLocation(map, null, locationManager, LocationManager.GPS_PROVIDER, this, 0);
		}

	}
}
