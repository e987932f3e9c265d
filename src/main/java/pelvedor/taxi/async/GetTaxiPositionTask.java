/*
 * Fetches the assigned taxi's current position and order state for one order and redraws the
 * tracking map from them. doInBackground requests get_taxi_position with the taxi and order ids.
 * onPostExecute parses the car details, coordinates and order_status, clears the map, centres it
 * on the taxi at zoom 15, and adds a taxi marker with an open info window plus a user marker at
 * the pickup point. Statuses 3 to 5 show the driver-on-place dialog, and 7 and 8 show the
 * cancelled-order dialog. Both groups set MainActivity.driverArrived and call stopThread, which
 * clears the saved orderId and interrupts the Thread passed in.
 */
package pelvedor.taxi.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.activities.TrackTaxiDriverActivity;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.JsonParser;

public class GetTaxiPositionTask extends AsyncTask<Void, Void, String> {

    private String taxi_id;
    String order_id;
    GoogleMap map;
    Activity activity;
    Handler handler;
    /**
     * Owned by the caller; this task only ever interrupts it, from stopThread.
     */
    Thread thread;
    LatLng srcLatLng;

    public GetTaxiPositionTask(Activity activity, String taxi_id,
                               String order_id, GoogleMap map, Handler handler,
                               LocationManager locMan, Context context,
                               LatLng srcLatLng, Thread thread) {
        super();
        this.taxi_id = taxi_id;
        this.activity = activity;
        this.map = map;
        this.order_id = order_id;
        this.handler = handler;
        this.srcLatLng = srcLatLng;
        this.thread = thread;
    }

    @Override
    protected String doInBackground(Void... params) {

        String taxi_id_str = "taxi_id=" + taxi_id;

        String order_id_str = "&order_id=" + order_id;

        // The confirm input is taxi_id immediately followed by order_id, so taxi 7 and order 15
        // give the text 715.
        String confirm = "&confirm=" + General.getMD5(taxi_id + order_id)
                + "&is_durable=13";

        String json = JsonParser
                .getFile("http://taxi-api.example/get_taxi_position.php?"
                        + taxi_id_str
                        + order_id_str
                        + confirm);
        return json;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
        } else {
            super.onPostExecute(result);

            try {
                JSONObject obj = new JSONObject(result);
                // getString throws JSONException when phone, marka or car_number is absent, which
                // skips the whole map update and leaves the thread running.
                String phone = obj.getString("phone");
                String marka = obj.getString("marka");
                String car_number = obj.getString("car_number");

                String title = marka + ", " + car_number;

                // Fallback position kept if current_lat or current_long is missing or not numeric;
                // the inner catch swallows that failure so the rest of the update still runs.
                double lat = 41.692847;
                double lng = 44.80143;

                try {
                    lat = Double.parseDouble(obj.getString("current_lat"));
                    lng = Double.parseDouble(obj.getString("current_long"));
                } catch (Exception e) {
                }

                // The status arrives as a string and is converted with Integer.parseInt before the
                // comparisons below.
                int order_status = Integer.parseInt(obj
                        .getString("order_status"));

                LatLng latLng = new LatLng(lat, lng);

                // Clearing first removes the markers from the previous update, so repeated calls
                // do not pile up markers.
                map.clear();

                BitmapDescriptor taxiIcon = BitmapDescriptorFactory.fromResource(R.drawable.free);

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        latLng, 15));

                MarkerOptions mOpts = new MarkerOptions().title(title)
                        .position(latLng).icon(taxiIcon);

                // showInfoWindow keeps the make-and-plate title visible over the taxi without a
                // tap.
                map.addMarker(mOpts).showInfoWindow();

                // The pickup marker reuses the taxi's title, so tapping it also shows the car
                // details.
                MarkerOptions srcMarkerOptions = new MarkerOptions()
                        .title(title)
                        .position(srcLatLng)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_user));
                map.addMarker(srcMarkerOptions);

                // Statuses 3, 4 and 5 all lead to the same arrival dialog and end tracking.
                if (order_status == 3 || order_status == 4 || order_status == 5) {

                    MainActivity.driverArrived = true;

                    Configuration conf = activity.getResources()
                            .getConfiguration();
                    conf.locale = new Locale(MainActivity.language);
                    // Builds a Resources object with the locale from MainActivity.language, so the
                    // arrival message follows the in-app language rather than the device locale.
                    Resources res = new Resources(activity.getAssets(),
                            activity.getResources().getDisplayMetrics(), conf);

                    MyDialog.getDriverOnPlaceDialog(activity, res
                            .getString(R.string.car_arrived)
                            + " "
                            + marka
                            + res.getString(R.string.car_number)
                            + " "
                            + car_number + res.getString(R.string.thanks));

                    stopThread();
                }

                // Besides driverArrived, these statuses also set
                // TrackTaxiDriverActivity.isOrderCancelled, so other code can use that flag to
                // tell a cancellation from an arrival.
                if (order_status == 7 || order_status == 8) {

                    MyDialog.getOrderCancelledDialog(activity, true);
                    MainActivity.driverArrived = true;
                    TrackTaxiDriverActivity.isOrderCancelled = true;

                    stopThread();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends tracking: orderId is reset to an empty string rather than removed, then the supplied
     * thread is interrupted, and any exception from that call, including one from a null thread,
     * is ignored.
     */
    public void stopThread() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("orderId", "");
        editor.commit();

        try {
            thread.interrupt();
        } catch (Exception e) {
        }
    }
}
