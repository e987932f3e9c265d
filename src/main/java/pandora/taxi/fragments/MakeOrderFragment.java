/*
 * Runs the taxi-order screen. It shows the chosen pickup, destination, extra options and fare, and
 * it either sends a finished order or saves the route as a favorite. Pickup and destination are
 * each picked in a map dialog. The dialog keeps its draft in static fields of this class and
 * copies it into MainActivity's static fields only on OK; DistanceTask then recomputes the fare
 * once both coordinates exist. Results from the full-map and favorite-address activities come back
 * through onActivityResult and are written into the dialog that was opened last. Sending needs a
 * verified phone: either the three-digit SMS code stored in preferences or the number saved by an
 * earlier accepted order.
 */
package pandora.taxi.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import pelvedor.taxi.async.AddFavoriteOrder;
import pelvedor.taxi.async.DistanceTask;
import pelvedor.taxi.async.GetAddressFormLatLngTask;
import pelvedor.taxi.async.LatLongTask;
import pelvedor.taxi.async.ListFavoriteOrdersTask;
import pelvedor.taxi.async.MakeOrderTask;
import pelvedor.taxi.async.SendSmsTask;
import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.ChooseFavoriteAddresActivity;
import pandora.taxi.activities.FullMapActivity;
import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.adapter.OrderListAdapter;
import pandora.taxi.adapter.ParametersListAdapter;
import pandora.taxi.adapter.PlacesAutoCompleteAdapter;
import pandora.taxi.helpers.General;
import pandora.taxi.helpers.MapUtils;
import pandora.taxi.helpers.MyConstants;
import pandora.taxi.model.Order;
import pandora.taxi.receivers.SmsReceiver;

/**
 * Holds only drafts and view references. The committed order lives in MainActivity's static
 * fields, which setUpViews reads back, so the summary rows are refilled whenever the view is
 * rebuilt.
 */
public class MakeOrderFragment extends Fragment {

    /**
     * The host activity, captured in onCreateView. It is the Context for every dialog, task, toast
     * and receiver registration here, so it must be set before setUpViews runs.
     */
    Activity context;
    View rootView;
    /**
     * Typeface applied to most labels, fields and buttons here and in the dialogs. setUpViews
     * loads it before touching any view, because the views take it as soon as they are found.
     */
    Typeface font;
    private ImageView iv_from_status, iv_to_status, iv_add_parameters_status,iv_currency;
    private RelativeLayout rl_from, rl_to, rl_add_parameters, rl_tarifs,rl_sms_number,rl_saved_number;
    private TextView tv_order_dest_place, tv_selected_order_dest_place, tv_order_src_place, tv_selected_order_src_place,
            tv_selected_add_parameters, tv_add_parameters, tv_order_tarif, tv_order_selected_tarif;
    private EditText et_phone,et_saved_phone, et_src_comment, et_street_no;
    /**
     * Static so that insertSmsCode can reach it without a fragment instance. It always refers to
     * the view found by the most recent setUpViews call.
     */
    private static EditText et_sms;
    private Button b_send_sms,b_edit_number, b_send_order;
    /**
     * Last generated SMS code, in the range 100 to 999. The same value is written to preferences
     * under "sms", and b_send_order compares the typed code against that stored copy.
     */
    public static int randomNum;

    /**
     * Address box of whichever location dialog was opened last. Both dialogs reassign it, and
     * onActivityResult writes into it, so a result always lands in the most recent dialog.
     */
    private AutoCompleteTextView autoCompView;
    /**
     * Map of the most recently opened location dialog. Both dialogs reassign it, and each OK
     * button reads its camera target as the committed coordinates.
     */
    private GoogleMap src_map;
    /**
     * Zoom step used by the plus and minus buttons; the two dialogs share it. Each dialog resets
     * it to 14 on open, or to 17 when a saved point exists, and the buttons keep it between 12 and
     * 20.
     */
    public static float zoomLevel;
    /**
     * Draft pickup address while the source dialog is open. It is cleared on each open and
     * refilled from a saved place, an autocomplete pick or a favorite result. Only that dialog's
     * OK button copies it into MainActivity.selected_order_src_place.
     */
    public static String src_temp_adress = "";
    /**
     * Draft pickup point. It is seeded from a saved point and replaced by the camera centre when a
     * favorite is added. The OK button reads the camera target directly instead.
     */
    public static LatLng temp_src_LatLng = null;
    /**
     * Destination counterpart of src_temp_adress. It is cleared on each open of the destination
     * dialog and set by an autocomplete pick or a favorite result with request code 3.
     */
    public static String dst_temp_adress = "";
    public static LatLng temp_dst_LatLng = null;
    /**
     * Assigned only when the pickup dialog opens. onPause uses it, together with locListener, to
     * stop the location updates that dialog started.
     */
    LocationManager locationManager;
    LocationListener locListener;
    /**
     * autocompleteSelected is set just before the camera moves to an address that is already
     * known, so the next camera change skips the reverse lookup that would overwrite it.
     * fromActivityResult is set only by a full-map result and forces the destination dialog's next
     * lookup. The camera listeners clear both after every change.
     */
    public boolean autocompleteSelected,fromActivityResult;
    /**
     * Set in onResume and when the destination dialog opens without a saved place. The destination
     * camera listener skips the lookup for the first change after that, unless fromActivityResult
     * is set, and then clears this flag.
     */
    private boolean firstEnterDestAddress;
    /**
     * A fresh instance is created in each onResume and unregistered in the matching onPause.
     */
    SmsReceiver smsReceiver;


    /**
     * Preferences holding "mobile_phone", the number saved once an order passes every check, and
     * "sms", the last code sent. Both are read in b_send_order to decide whether the phone counts
     * as verified.
     */
    SharedPreferences prefs;
    double latitude = 0;
    double longitude = 0;

    /**
     * Resets the two camera-listener flags, then inflates the layout and captures the activity
     * before setUpViews. setUpViews finds every view in rootView and reads preferences through
     * context, so that order is required.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        autocompleteSelected = false;
        fromActivityResult=false;
        rootView = inflater.inflate(R.layout.fragment_make_order, container, false);
        context = getActivity();
        // Without this call the fragment receives no onCreateOptionsMenu callback, so the
        // favorite-order menu items would never appear.
        setHasOptionsMenu(true);
        setUpViews();
        setUpValues();
        font = Typeface.createFromAsset(context.getAssets(), "bpg_nino_mtavruli_bold.ttf");
        return rootView;
    }


    /**
     * Registers a new SmsReceiver for the SMS_RECEIVED broadcast on every resume, paired with the
     * unregister call in onPause. Resuming also sets firstEnterDestAddress again, which happens on
     * return from the full-map or favorites activity as well as on first show.
     */
    @Override
    public void onResume() {
        smsReceiver=new SmsReceiver();
        firstEnterDestAddress=true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        context.registerReceiver(smsReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (locationManager != null && locListener != null) //the listener exists only once the source dialog requested location updates
        {
            locationManager.removeUpdates(locListener);
        }

       // Unregisters the instance registered by the matching onResume. Unregistering a receiver
       // that is not registered throws IllegalArgumentException, so the two callbacks must stay
       // balanced.
       context.unregisterReceiver(smsReceiver);
        super.onPause();
    }

    public void setUpValues() {
        // Starting zoom only. Each dialog overwrites zoomLevel when it opens, so this value
        // matters only until the first dialog is shown.
        zoomLevel = 17.0f;
    }


    /**
     * Finds the views, restores the summary rows from MainActivity's static fields and wires every
     * click handler. Views inside a dialog are looked up each time that dialog is opened, not
     * here.
     */
    public void setUpViews() {

        prefs = context.getSharedPreferences("pandora_taxi", Context.MODE_PRIVATE);
        // Loaded here because the views below call setTypeface while they are being found, before
        // onCreateView's own load of the same asset runs.
        font = Typeface.createFromAsset(context.getAssets(), "bpg_nino_mtavruli_bold.ttf");
        rl_from = (RelativeLayout) rootView.findViewById(R.id.rl_from);
        rl_to = (RelativeLayout) rootView.findViewById(R.id.rl_to);
        rl_add_parameters = (RelativeLayout) rootView.findViewById(R.id.rl_add_parameters);
        rl_tarifs = (RelativeLayout) rootView.findViewById(R.id.rl_tarifs);
        rl_sms_number = (RelativeLayout) rootView.findViewById(R.id.rl_sms_number);
        rl_saved_number= (RelativeLayout) rootView.findViewById(R.id.rl_saved_number);

        //ImageViews
        iv_from_status = (ImageView) rootView.findViewById(R.id.iv_from_status);
        iv_to_status = (ImageView) rootView.findViewById(R.id.iv_to_status);
        iv_add_parameters_status = (ImageView) rootView.findViewById(R.id.iv_add_parameters_status);
        // The options row starts marked valid because an empty option set is acceptable. The
        // pickup and destination rows get their check only once a place is committed.
        iv_add_parameters_status.setImageResource(R.drawable.valid_check);

        //TextViews
        tv_order_src_place = (TextView) rootView.findViewById(R.id.tv_order_src_place);
        tv_order_src_place.setTypeface(font);
        tv_selected_order_src_place = (TextView) rootView.findViewById(R.id.tv_selected_order_src_place);
        tv_selected_order_src_place.setTypeface(font);

        tv_order_dest_place = (TextView) rootView.findViewById(R.id.tv_order_dest_place);
        tv_order_dest_place.setTypeface(font);
        tv_selected_order_dest_place = (TextView) rootView.findViewById(R.id.tv_selected_order_dest_place);
        tv_selected_order_dest_place.setTypeface(font);

        tv_order_tarif = (TextView) rootView.findViewById(R.id.tv_order_tarif);
        iv_currency=(ImageView)rootView.findViewById(R.id.iv_currency);
        tv_order_tarif.setTypeface(font);
        tv_order_selected_tarif = (TextView) rootView.findViewById(R.id.tv_order_selected_tarif);
        tv_order_selected_tarif.setTypeface(font);

        tv_selected_add_parameters = (TextView) rootView.findViewById(R.id.tv_selected_add_parameters);
        tv_selected_add_parameters.setTypeface(font);
        tv_add_parameters = (TextView) rootView.findViewById(R.id.tv_add_parameters);
        tv_add_parameters.setTypeface(font);

        //EditText
        et_phone = (EditText) rootView.findViewById(R.id.et_phone);
        et_phone.setTypeface(font);
        et_saved_phone=(EditText)rootView.findViewById(R.id.et_saved_phone);
        et_saved_phone.setTypeface(font);
        et_sms = (EditText) rootView.findViewById(R.id.et_sms);

        //Buttons
        b_send_sms = (Button) rootView.findViewById(R.id.b_send_sms);
        b_edit_number=(Button)rootView.findViewById(R.id.b_edit_number);
        b_send_order = (Button) rootView.findViewById(R.id.b_send_order);
        b_send_sms.setTypeface(font);
        b_edit_number.setTypeface(font);
        b_send_order.setTypeface(font);

        // The default "-" means no number is saved. When a number exists, it prefills the order
        // phone, and the SMS-verification row is swapped for the saved-number row; b_edit_number
        // swaps them back.
        String phone=prefs.getString("mobile_phone","-");
        if(!phone.equals("-"))
        {
            et_phone.setText(phone);
            rl_sms_number.setVisibility(View.GONE);
            et_saved_phone.setText(phone);
            rl_saved_number.setVisibility(View.VISIBLE);
        }


        // A null or empty place leaves its row blank and unchecked. A committed one is shown again
        // with the check, so reopening the fragment keeps the earlier choice.
        if (MainActivity.selected_order_src_place != null && MainActivity.selected_order_src_place.length() > 0) {
            tv_selected_order_src_place.setText(MainActivity.selected_order_src_place);
            iv_from_status.setImageResource(R.drawable.valid_check);
        }
        if (MainActivity.selected_order_dst_place != null && MainActivity.selected_order_dst_place.length() > 0) {
            tv_selected_order_dest_place.setText(MainActivity.selected_order_dst_place);
            iv_to_status.setImageResource(R.drawable.valid_check);
        }
        // A tarif of 0 means no fare has been computed. b_send_order and addFavoriteOrder refuse
        // to proceed while it is 0, so this row stays empty until DistanceTask has run.
        if(MainActivity.tarif!=0)
        {
            tv_order_selected_tarif.setText(""+MainActivity.tarif);
            iv_currency.setVisibility(View.VISIBLE);
        }

        // Opens the pickup dialog only when a network connection exists and the network location
        // provider is enabled. Otherwise the user gets a message dialog, or the location dialog
        // built by MyDialog, instead of the map.
        rl_from.setOnClickListener(new View.OnClickListener() {
            TextView tv_example;
            ImageView iv_close_round;
            TextView tv_tbilisi;

            @Override
            public void onClick(View v) {
                if (!General.isNetworkAvailable(context)) {
                    MyDialog.getSimpleDialog(context, context.getString(R.string.no_internet));
                } else {
                    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!network_enabled) {
                        AlertDialog.Builder networkDialog = MyDialog.getLocationDialog(context, context.getString(R.string.google_services_warning));
                        networkDialog.show();
                    } else {
                        // Clearing the drafts on every open means OK rejects an empty address
                        // unless a saved place, an autocomplete pick or a favorite result refills
                        // src_temp_adress.
                        src_temp_adress = "";
                        temp_src_LatLng = null;
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // If the layout fails to inflate, the click is dropped silently and no
                        // dialog appears.
                        try {
                            dialog.setContentView(R.layout.dialog_choose_source);
                        } catch (Exception e) {
                            return;
                        }
                        iv_close_round = (ImageView) dialog.findViewById(R.id.iv_close_round);
                        ImageView iv_favorite_star = (ImageView) dialog.findViewById(R.id.iv_favorite_star);
                        ImageView iv_favorite_choose = (ImageView) dialog.findViewById(R.id.iv_favorite_choose);
                        ImageView iv_full_map = (ImageView) dialog.findViewById(R.id.iv_full_map);
                        ImageView iv_map_minus = (ImageView) dialog.findViewById(R.id.iv_map_minus);
                        ImageView iv_map_plus = (ImageView) dialog.findViewById(R.id.iv_map_plus);
                        ImageView iv_map_round = (ImageView) dialog.findViewById(R.id.iv_map_round);
                        tv_tbilisi = (TextView) dialog.findViewById(R.id.tv_tbilisi);
                        ImageView v_close = (ImageView) dialog.findViewById(R.id.iv_close);
                        et_src_comment = (EditText) dialog.findViewById(R.id.et_comment);
                        et_src_comment.setTypeface(font);
                        final Button b_ok = (Button) dialog.findViewById(R.id.b_ok_src);
                        tv_example = (TextView) dialog.findViewById(R.id.tv_example);
                        tv_example.setTypeface(font);
                        tv_tbilisi.setTypeface(font);
                        b_ok.setTypeface(font);
                        // The dialog's map fragment is looked up in the activity's fragment
                        // manager by its id. When getMap returns null, only the no-maps message is
                        // shown and the dialog is never displayed.
                        src_map = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();
                        if (src_map == null)
                            MyDialog.getSimpleDialog(context, getString(R.string.no_maps_installed));
                        else {
                            src_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            src_map.getUiSettings().setZoomControlsEnabled(false);
                            // Every open starts at zoom 14 over MyConstants.default_position. A
                            // saved pickup below then moves the camera there and zooms to 17.
                            zoomLevel = 14;
                            src_map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(MyConstants.default_position, zoomLevel));
                            autoCompView = (AutoCompleteTextView) dialog.findViewById(R.id.actv_places);
                            autoCompView.setAdapter(new PlacesAutoCompleteAdapter(context, R.layout.list_places_item_xml));
                            autoCompView.setText("");
                            autoCompView.setTypeface(font);
                            et_street_no = (EditText) dialog.findViewById(R.id.et_street_no);
                            et_street_no.setTypeface(font);
                            if (MainActivity.srcComment != null)
                                et_src_comment.setText(MainActivity.srcComment);

                            // With a saved pickup, autocompleteSelected is set so the camera
                            // change caused by moving there does not replace the restored address
                            // with a lookup result. Without one, setMyLocation centres on the
                            // network position, and the listener it returns is kept so onPause can
                            // remove it.
                            if (MainActivity.srcLatLng != null) {
                                autocompleteSelected = true;
                                zoomLevel = 17;
                                temp_src_LatLng = MainActivity.srcLatLng;
                                src_map.moveCamera(CameraUpdateFactory.newLatLng(MainActivity.srcLatLng));
                                src_map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                            } else {
                                locListener = MapUtils.setMyLocation(src_map, autoCompView, locationManager, LocationManager.NETWORK_PROVIDER, context, 0);
                            }

                            // The saved place is split back into street text and number, with true
                            // marking the source dialog. src_temp_adress is seeded too, so OK is
                            // accepted without picking the address again.
                            if (MainActivity.selected_order_src_place != null) {
                                General.SplitAddressStreetNo(MainActivity.selected_order_src_place, autoCompView, et_street_no, true);
                                src_temp_adress = MainActivity.selected_order_src_place;
                            }
                            // A stored street number overrides whatever number the split above
                            // placed in the field.
                            if (MainActivity.srcStreetNo != null)
                                et_street_no.setText(MainActivity.srcStreetNo);

                            // Each camera change starts one GetAddressFormLatLngTask for the new
                            // centre, unless the move came from a known address. The flags are
                            // cleared after every change, so only the first change after a pick is
                            // skipped. For example, a list pick sets the flag and the next change
                            // skips the lookup, while a later drag runs it.
                            src_map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition position) {
                                    //LOOK UP THE ADDRESS UNLESS IT WAS JUST PICKED FROM THE AUTOCOMPLETE LIST
                                    if (!autocompleteSelected) {
                                        new GetAddressFormLatLngTask(context, position.target, tv_tbilisi, true, autoCompView, et_street_no).execute();
                                    }
                                    autocompleteSelected = false;
                                    // This listener does not read fromActivityResult, but it
                                    // clears it so that a value left by an earlier result does not
                                    // reach the destination listener.
                                    fromActivityResult= false;
                                }
                            });

                            iv_favorite_star.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Adding a favorite needs a non-empty draft address. The
                                    // stored point is the current camera centre, taken at the
                                    // moment of the tap.
                                    if(src_temp_adress.length() == 0){
                                        MyDialog.getSimpleDialog(context, context.getString(R.string.favorite_name_empty));
                                    }else{
                                        temp_src_LatLng = src_map.getCameraPosition().target;
                                        MyDialog.getFavoriteAddDialog(context, src_temp_adress, et_street_no.getText().toString(),
                                                et_src_comment.getText().toString(), temp_src_LatLng);
                                    }
                                }
                            });

                            iv_favorite_choose.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Request code 2 marks a favorite chosen for the pickup;
                                    // onActivityResult uses it to write src_temp_adress.
                                    Intent intent = new Intent(context, ChooseFavoriteAddresActivity.class);
                                    startActivityForResult(intent, 2);
                                }
                            });


                            autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    //HIDE KEYBOARD
                                    General.hideKayboard(context, autoCompView);
                                    // Set before the split and the geocoding, so the camera move
                                    // that follows the pick does not trigger a reverse lookup over
                                    // the chosen text.
                                    autocompleteSelected = true;
                                    //ON AUTOCOMPLETE ITEM SELECTED
                                    src_temp_adress = (String) adapterView.getItemAtPosition(position);
                                    //SPLIT ADDRESS FROM STREET NO
                                    General.SplitAddressStreetNo(src_temp_adress, autoCompView, et_street_no, true);
                                    //GET LATITUDE AND LONGITUDE OF SELECTED ADDRESS
                                    if (General.isNetworkAvailable(context))
                                        new LatLongTask(src_map, context).execute((String) adapterView.getItemAtPosition(position));
                                    else
                                        MyDialog.getSimpleDialog(context, context.getString(R.string.no_internet));
                                }

                            });
                            // Clears only the visible address and number fields.
                            iv_close_round.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    et_street_no.setText("");
                                    autoCompView.setText("");
                                }
                            });

                            // Close, back, cancel and OK all call closeMapFragment, so the
                            // dialog's map fragment is handled the same way however the dialog
                            // ends.
                            v_close.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    General.closeMapFragment(getActivity());
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode,
                                                     KeyEvent event) {

                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        General.closeMapFragment(getActivity());
                                        dialog.dismiss();
                                    }
                                    // Returning false leaves the key event unconsumed, so the
                                    // dialog's default handling still runs after the explicit
                                    // dismiss.
                                    return false;
                                }
                            });
                            //A TAP OUTSIDE CANCELS THE DIALOG: ITS MAP FRAGMENT GOES TOO, AS ON CLOSE AND BACK
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface d) {
                                    General.closeMapFragment(getActivity());
                                }
                            });
                            // Passes the draft address and the current centre to the full-map
                            // screen. The destination dialog uses the same request code 1, and
                            // onActivityResult writes into whichever dialog's views the fields
                            // currently hold.
                            iv_full_map.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    General.vibrate(context, 100);
                                    Intent intent = new Intent(context, FullMapActivity.class);
                                    intent.putExtra("address", src_temp_adress);
                                    intent.putExtra("latLng", src_map.getCameraPosition().target);
                                    startActivityForResult(intent, 1);
                                }
                            });
                            // Steps the shared zoomLevel down one whole level per tap and stops at
                            // 12. Because every start value is a whole number, the != test hits 12
                            // exactly. Starting from 14, two taps reach 12 and a third does
                            // nothing.
                            iv_map_minus.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    General.vibrate(context, 100);
                                    if (zoomLevel != 12) {
                                        src_map.animateCamera(CameraUpdateFactory.zoomTo(--zoomLevel));
                                    }
                                }
                            });
                            // The mirror of the minus button: steps up by whole levels and stops
                            // at 20. Starting from 17, three taps reach 20.
                            iv_map_plus.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    General.vibrate(context, 100);
                                    if (zoomLevel != 20) {
                                        src_map.animateCamera(CameraUpdateFactory.zoomTo(++zoomLevel));
                                    }
                                }
                            });
                            iv_map_round.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    General.vibrate(context, 100);
                                    // Uses the field locationManager, which was assigned when this
                                    // dialog opened.
                                    MapUtils.getLocationGPS(locationManager, context, src_map, autoCompView);
                                }
                            });
                            // Commits the pickup only after three checks in order: network
                            // available, draft address non-empty, street number non-empty. Each
                            // failure shows its own message and leaves the dialog open.
                            b_ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!General.isNetworkAvailable(context))
                                        MyDialog.getSimpleDialog(context, context.getString(R.string.no_internet));
                                    else {
                                        if (src_temp_adress != null && src_temp_adress.length() == 0)
                                            MyDialog.getSimpleDialog(context, context.getString(R.string.empty_address));
                                        else
                                        if (et_street_no.getText().toString().length() == 0) {
                                            MyDialog.getSimpleDialog(context, context.getString(R.string.empty_street_no));
                                        } else {
                                            // The committed coordinates are the camera centre at
                                            // the moment of OK, not temp_src_LatLng, so wherever
                                            // the user left the map is what gets stored.
                                            MainActivity.srcLatLng = src_map.getCameraPosition().target;
                                            iv_from_status.setImageResource(R.drawable.valid_check);
                                            MainActivity.srcStreetNo = et_street_no.getText().toString();
                                            MainActivity.selected_order_src_place = src_temp_adress;
                                            MainActivity.srcComment = et_src_comment.getText().toString();
                                            tv_selected_order_src_place.setText(MainActivity.selected_order_src_place + " " + MainActivity.srcStreetNo);
                                            General.closeMapFragment(getActivity());
                                            dialog.dismiss();
                                            // The fare is recomputed only when a destination is
                                            // also set. Otherwise it shows 0.0 and
                                            // MainActivity.tarif is set to 0, which keeps sending
                                            // and saving a favorite blocked until both ends exist.
                                            if (MainActivity.dstLatLng != null) {
                                                new DistanceTask(MainActivity.srcLatLng, MainActivity.dstLatLng, tv_order_selected_tarif, iv_currency, context).execute();
                                            } else {
                                                tv_order_selected_tarif.setText("0.0");
                                                iv_currency.setVisibility(View.VISIBLE);
                                                MainActivity.tarif = 0;
                                            }
                                        }
                                    }
                                }
                            });
                            // Shown only after every listener is attached, so no tap can reach an
                            // unwired control.
                            dialog.show();
                        }
                    }
                }
            }
        });

        // Mirrors the pickup dialog on the same layout and the same map and field references, with
        // these differences: no location-provider check, no automatic move to the device location,
        // a destination header, favorites under request code 3, false passed to
        // SplitAddressStreetNo, and reverse lookups gated by firstEnterDestAddress as well.
        rl_to.setOnClickListener(new View.OnClickListener() {
            ImageView iv_close_round;
            TextView tv_destination_header;
            TextView tv_tbilisi;

            @Override
            public void onClick(View v) {

                if (!General.isNetworkAvailable(context)) {
                    MyDialog.getSimpleDialog(context, context.getString(R.string.no_internet));
                } else {
                    dst_temp_adress = "";
                    temp_dst_LatLng = null;
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    try {
                        dialog.setContentView(R.layout.dialog_choose_source);
                    } catch (Exception e) {
                        return;
                    }
                    iv_close_round = (ImageView) dialog.findViewById(R.id.iv_close_round);
                    ImageView iv_favorite_star = (ImageView) dialog.findViewById(R.id.iv_favorite_star);
                    ImageView iv_favorite_choose = (ImageView) dialog.findViewById(R.id.iv_favorite_choose);
                    ImageView iv_full_map = (ImageView) dialog.findViewById(R.id.iv_full_map);
                    ImageView iv_map_minus = (ImageView) dialog.findViewById(R.id.iv_map_minus);
                    ImageView iv_map_plus = (ImageView) dialog.findViewById(R.id.iv_map_plus);
                    ImageView iv_map_round = (ImageView) dialog.findViewById(R.id.iv_map_round);
                    tv_tbilisi = (TextView) dialog.findViewById(R.id.tv_tbilisi);
                    ImageView v_close = (ImageView) dialog.findViewById(R.id.iv_close);
                    // The comment field reference is reused for the destination. It always points
                    // at the comment box of the last opened dialog, which is where
                    // onActivityResult writes favorite comments.
                    et_src_comment = (EditText) dialog.findViewById(R.id.et_comment);
                    et_src_comment.setTypeface(font);
                    final Button b_ok = (Button) dialog.findViewById(R.id.b_ok_src);
                    TextView tv_example = (TextView) dialog.findViewById(R.id.tv_example);
                    tv_example.setTypeface(font);
                    tv_destination_header = (TextView) dialog.findViewById(R.id.tv_destination_header);
                    tv_destination_header.setText(context.getString(R.string.order_dest_place));
                    tv_destination_header.setTypeface(font);
                    tv_tbilisi.setTypeface(font);
                    b_ok.setTypeface(font);
                    src_map = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map)).getMap();
                    if (src_map == null)
                        MyDialog.getSimpleDialog(context, getString(R.string.no_maps_installed));
                    else {
                        src_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        src_map.getUiSettings().setZoomControlsEnabled(false);
                        zoomLevel = 14;
                        src_map.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(MyConstants.default_position, zoomLevel));
                        autoCompView = (AutoCompleteTextView) dialog.findViewById(R.id.actv_places);
                        autoCompView.setAdapter(new PlacesAutoCompleteAdapter(context, R.layout.list_places_item_xml));
                        autoCompView.setTypeface(font);
                        et_street_no = (EditText) dialog.findViewById(R.id.et_street_no);
                        et_street_no.setTypeface(font);
                        if (MainActivity.dstComment != null)
                            et_src_comment.setText(MainActivity.dstComment);

                        // With a saved destination, the camera moves there at zoom 17, and
                        // autocompleteSelected protects the restored text from the lookup that
                        // move could start.
                        if (MainActivity.dstLatLng != null) {
                            zoomLevel = 17;
                            autocompleteSelected = true;
                            temp_dst_LatLng = MainActivity.dstLatLng;
                            src_map.moveCamera(CameraUpdateFactory.newLatLng(MainActivity.dstLatLng));
                            src_map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));

                        }

                        // When no destination is saved, the flag is set so the camera settling at
                        // the default position does not fill the empty box with a looked-up
                        // address.
                        if (MainActivity.selected_order_dst_place != null ) {
                            General.SplitAddressStreetNo(MainActivity.selected_order_dst_place, autoCompView, et_street_no, false);
                        }
                        else {
                            firstEnterDestAddress = true;
                        }



                        // For example, on reopening with a saved destination, onResume has left
                        // firstEnterDestAddress true, so the first change is skipped and the
                        // restored text stays. The next drag finds both flags false and runs the
                        // lookup. A full-map result sets fromActivityResult, which forces the
                        // lookup even on that first change.
                        src_map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition position) {
                                //LOOK UP THE ADDRESS AFTER A FULL-MAP RESULT, OR ON A LATER MOVE NOT CAUSED BY THE AUTOCOMPLETE LIST
                                if(fromActivityResult ||(!firstEnterDestAddress && !autocompleteSelected))
                                {
                                    new GetAddressFormLatLngTask(context, position.target, tv_tbilisi, false, autoCompView, et_street_no).execute();
                                }
                                firstEnterDestAddress = false;
                                autocompleteSelected = false;
                                fromActivityResult=false;

                            }
                        });

                        // A stored destination street number overrides the number produced by the
                        // split above.
                        if (MainActivity.dstStreetNo != null)
                            et_street_no.setText(MainActivity.dstStreetNo);


                        iv_favorite_star.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(dst_temp_adress.length() == 0){
                                    MyDialog.getSimpleDialog(context, context.getString(R.string.empty_address));
                                }else{
                                    // As in the pickup dialog, the favorite point is the current
                                    // camera centre, taken at the moment of the tap.
                                    temp_dst_LatLng = src_map.getCameraPosition().target;
                                    MyDialog.getFavoriteAddDialog(context, dst_temp_adress, et_street_no.getText().toString(),
                                            et_src_comment.getText().toString(), temp_dst_LatLng);
                                }
                            }
                        });

                        iv_favorite_choose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ChooseFavoriteAddresActivity.class);
                                // Request code 3 tells onActivityResult to put the favorite's
                                // address into dst_temp_adress rather than the pickup draft.
                                startActivityForResult(intent, 3);
                            }
                        });


                        autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                //HIDE KEYBOARD
                                General.hideKayboard(context, autoCompView);
                                // Set before splitting and geocoding, so the camera change that
                                // follows the pick skips the reverse lookup.
                                autocompleteSelected = true;
                                //ON AUTOCOMPLETE ITEM SELECTED
                                dst_temp_adress = (String) adapterView.getItemAtPosition(position);
                                //SPLIT ADDRESS FROM STREET NO
                                General.SplitAddressStreetNo(dst_temp_adress, autoCompView, et_street_no, false);
                                //GET LATITUDE AND LONGITUDE OF SELECTED ADDRESS
                                if (General.isNetworkAvailable(context))
                                    new LatLongTask(src_map, context).execute((String) adapterView.getItemAtPosition(position));
                                else
                                    MyDialog.getSimpleDialog(context, context.getString(R.string.no_internet));
                            }

                        });
                        iv_close_round.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                et_street_no.setText("");
                                autoCompView.setText("");
                            }
                        });

                        v_close.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                General.closeMapFragment(getActivity());
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {

                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    General.closeMapFragment(getActivity());
                                    dialog.dismiss();
                                }
                                return false;
                            }
                        });
                        //A TAP OUTSIDE CANCELS THE DIALOG: ITS MAP FRAGMENT GOES TOO, AS ON CLOSE AND BACK
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                General.closeMapFragment(getActivity());
                            }
                        });
                        iv_full_map.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                General.vibrate(context, 100);
                                Intent intent = new Intent(context, FullMapActivity.class);
                                intent.putExtra("address", dst_temp_adress);
                                intent.putExtra("latLng", src_map.getCameraPosition().target);
                                // Shares request code 1 with the pickup dialog. The result goes to
                                // the current autoCompView and src_map, which this dialog set when
                                // it opened.
                                startActivityForResult(intent, 1);
                            }
                        });
                        iv_map_minus.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                General.vibrate(context, 100);
                                if (zoomLevel != 12) {
                                    // Same zoom stepping as the pickup dialog, bounded at 12 and
                                    // shared through the static zoomLevel.
                                    src_map.animateCamera(CameraUpdateFactory.zoomTo(--zoomLevel));
                                }
                            }
                        });
                        iv_map_plus.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                General.vibrate(context, 100);
                                if (zoomLevel != 20) {
                                    // Upper bound 20, also shared with the pickup dialog through
                                    // zoomLevel.
                                    src_map.animateCamera(CameraUpdateFactory.zoomTo(++zoomLevel));
                                }
                            }
                        });
                        iv_map_round.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                General.vibrate(context, 100);
                                // A local LocationManager is fetched on each tap, because the
                                // field is assigned only when the pickup dialog opens.
                                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                                MapUtils.getLocationGPS(locationManager, context, src_map, autoCompView);
                            }
                        });
                        // Uses the same three checks as the pickup OK, in the same order: network,
                        // draft address, street number.
                        b_ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!General.isNetworkAvailable(context))
                                    MyDialog.getSimpleDialog(context, context.getString(R.string.no_internet));
                                else {
                                    if (dst_temp_adress != null && dst_temp_adress.length() == 0)
                                        MyDialog.getSimpleDialog(context, context.getString(R.string.empty_address));
                                    else {
                                        if (et_street_no.getText().toString().length() == 0) {
                                            MyDialog.getSimpleDialog(context, context.getString(R.string.empty_street_no));
                                        } else {
                                            // The committed destination point is the camera centre
                                            // at the moment of OK.
                                            MainActivity.dstLatLng = src_map.getCameraPosition().target;
                                            iv_to_status.setImageResource(R.drawable.valid_check);
                                            MainActivity.dstStreetNo = et_street_no.getText().toString();
                                            MainActivity.selected_order_dst_place = dst_temp_adress;
                                            MainActivity.dstComment = et_src_comment.getText().toString();
                                            tv_selected_order_dest_place.setText(MainActivity.selected_order_dst_place + " " + MainActivity.dstStreetNo);
                                            General.closeMapFragment(getActivity());
                                            dialog.dismiss();
                                            // The fare is recomputed when a pickup point already
                                            // exists. Otherwise it is reset to 0, which keeps the
                                            // order and favorite actions blocked.
                                            if (MainActivity.srcLatLng != null) {

                                                Log.e("TAXI_DEBUG", MainActivity.srcLatLng+"--"+MainActivity.dstLatLng);

                                                new DistanceTask(MainActivity.srcLatLng, MainActivity.dstLatLng, tv_order_selected_tarif,iv_currency, context).execute();
                                            } else {
                                                tv_order_selected_tarif.setText("0.0");
                                                iv_currency.setVisibility(View.VISIBLE);
                                                MainActivity.tarif = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });


        // Edits the extra options on a copy. details is copied into temp_details before the dialog
        // opens and copied back only on OK, so closing the dialog any other way leaves details as
        // it was.
        rl_add_parameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Arrays.copyOf creates an array of temp_details' current length, truncating
                // details or padding with default values if the two lengths differ.
                MainActivity.temp_details = Arrays.copyOf(MainActivity.details, MainActivity.temp_details.length);
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_choose_add_parameters);
                ListView lv_parameters = (ListView) dialog.findViewById(R.id.lv_parameters);
                ArrayList<String> list = General.getParameters(context);
                ParametersListAdapter adapter = new ParametersListAdapter(list, context);
                final Button b_ok_add_parameters = (Button) dialog.findViewById(R.id.b_ok_add_parameters);
                b_ok_add_parameters.setTypeface(font);
                lv_parameters.setAdapter(adapter);
                lv_parameters.setDivider(null);
                dialog.show();

                b_ok_add_parameters.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Copies the edited selection back, shows its text summary and reruns
                        // DistanceTask, but only when both points are set.
                        MainActivity.details = Arrays.copyOf(MainActivity.temp_details, MainActivity.temp_details.length);
                        String text = General.getStringParametersList(MainActivity.details, context);
                        tv_selected_add_parameters.setText(text);

                        if(MainActivity.dstLatLng!=null && MainActivity.srcLatLng!=null) {
                            new DistanceTask(MainActivity.srcLatLng, MainActivity.dstLatLng, tv_order_selected_tarif,iv_currency, context).execute();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        // Recomputes the fare on demand. The pickup is checked before the destination, so the
        // first missing end is the one named in the toast.
        rl_tarifs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainActivity.srcLatLng == null)
                    Toast.makeText(context, context.getString(R.string.src_warning), Toast.LENGTH_SHORT).show();
                else if (MainActivity.dstLatLng == null)
                    Toast.makeText(context, context.getString(R.string.dst_warning), Toast.LENGTH_SHORT).show();
                else {
                    new DistanceTask(MainActivity.srcLatLng, MainActivity.dstLatLng, tv_order_selected_tarif,iv_currency, context).execute();
                }
            }
        });

        b_send_sms.setOnClickListener(new View.OnClickListener() {
            // One SecureRandom per listener instance, created when setUpViews wires this button.
            Random rand = new SecureRandom();

            @Override
            public void onClick(View v) {
                String phone = et_phone.getText().toString();
                // Accepts exactly nine characters here. b_send_order applies
                // General.isValidPhoneNumber to the number instead.
                if (phone.length() != 9)
                    Toast.makeText(context, context.getResources().getString(R.string.mobile_warning), Toast.LENGTH_SHORT).show();
                else {
                    // nextInt(900) returns 0 to 899, and adding 100 gives a three-digit code from
                    // 100 to 999; a draw of 0 gives 100 and a draw of 899 gives 999.
                    randomNum = rand.nextInt((999 - 100) + 1) + 100;
                    // Stored before sending, because b_send_order compares the typed code with
                    // this saved copy rather than with randomNum. apply writes in the background.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sms", "" + randomNum);
                    editor.apply();

                    // The task is handed et_sms along with the code and the number. The sent toast
                    // appears as soon as the task is started.
                    new SendSmsTask("" + randomNum, phone, et_sms, context).execute();
                    Toast.makeText(context, context.getResources().getString(R.string.sms_sent), Toast.LENGTH_SHORT).show();
                }
            }
        });

        b_edit_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the saved-number row and brings back the phone and SMS-code row, so a
                // different number can be verified.
                rl_saved_number.setVisibility(View.GONE);
                rl_sms_number.setVisibility(View.VISIBLE);
            }
        });

        // Sends the order only after these checks, in order: network, pickup place and point,
        // destination place and point, a non-zero fare, a valid phone, then the SMS code or the
        // saved number. The first failing check shows its toast and stops.
        b_send_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!General.isNetworkAvailable(context))
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                else if (MainActivity.selected_order_src_place == null || MainActivity.srcLatLng == null)
                    Toast.makeText(context, context.getString(R.string.src_warning), Toast.LENGTH_SHORT).show();
                else if (MainActivity.selected_order_dst_place == null || MainActivity.dstLatLng == null) {
                    Toast.makeText(context, context.getString(R.string.dst_warning), Toast.LENGTH_SHORT).show();
                } else if (MainActivity.tarif == 0) {
                    Toast.makeText(context, getResources().getString(R.string.tarif_not_generated), Toast.LENGTH_SHORT).show();
                } else {
                    String phone = et_phone.getText().toString();
                    if (!General.isValidPhoneNumber(phone))
                        Toast.makeText(context, context.getString(R.string.mobile_warning), Toast.LENGTH_SHORT).show();
                    else {
                        //CHECK FOR VALID SMS CODE
                        String sms = prefs.getString("sms", "null");
                        // "---" is used only when no number has ever been saved, so on a first
                        // order the SMS code alone decides.
                        String saved_phone=prefs.getString("mobile_phone","---");
                        // Rejects only when both tests fail. A typed number equal to the saved one
                        // passes without any code; a new number with a code that differs from the
                        // stored "sms" value is refused.
                        if (!et_sms.getText().toString().equals(sms) && !saved_phone.equals(phone))
                            Toast.makeText(context, context.getString(R.string.sms_wrong), Toast.LENGTH_SHORT).show();
                        else {
                            // Saves the number once every check passes, so later orders from the
                            // same number skip the SMS step.
                            prefs.edit().putString("mobile_phone",phone).apply();
                            // Built entirely from MainActivity's static fields plus the typed
                            // phone, so whatever the dialogs last committed is what gets ordered.
                            Order orderParameters = new Order();
                            orderParameters.setAmount(MainActivity.tarif);
                            orderParameters.setDest_address(MainActivity.selected_order_dst_place);
                            orderParameters.setDest_latlng(MainActivity.dstLatLng);
                            orderParameters.setSrc_address(MainActivity.selected_order_src_place);
                            orderParameters.setSrc_street_no(MainActivity.srcStreetNo);
                            orderParameters.setDst_street_no(MainActivity.dstStreetNo);
                            orderParameters.setSrc_latlng(MainActivity.srcLatLng);
                            orderParameters.setTaxi_arrival_hour(MainActivity.hour);
                            orderParameters.setTaxi_arrival_minute(MainActivity.minute);
                            orderParameters.setUsername(MainActivity.gmainUser);
                            orderParameters.setSrc_comment(MainActivity.srcComment);
                            orderParameters.setDst_comment(MainActivity.dstComment);
                            orderParameters.setPhone(phone);
                            orderParameters.setDetails(MainActivity.details);
                            new MakeOrderTask(orderParameters, context).execute();
                            // driverArrived is reset after the order task has been started.
                            MainActivity.driverArrived = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles only RESULT_OK. Request code 1 is a full-map pick from either dialog; 2 and 3 are
     * favorite addresses for the pickup and destination dialogs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            Bundle bundle=data.getExtras();
            if(requestCode==1) {
                LatLng latlng=(LatLng)bundle.get("latLng");
                String address=bundle.getString("address");
                // Raising the threshold to Integer.MAX_VALUE while writing the text stops the
                // autocomplete from filtering and opening its dropdown for text that was not
                // typed. Setting it back to 1 re-enables suggestions from the first typed
                // character.
                autoCompView.setThreshold(Integer.MAX_VALUE);
                autoCompView.setText(address);
                autoCompView.setThreshold(1);

                // Clears autocompleteSelected and sets fromActivityResult, so the next camera
                // change starts a reverse lookup in either dialog's listener.
                autocompleteSelected=false;
                fromActivityResult= true;
                General.setMarker(src_map, latlng);
            }else if(requestCode == 2 || requestCode == 3){
                // A favorite carries its own address, number and comment, which go straight into
                // the fields of the open dialog.
                LatLng latlng = (LatLng)bundle.get("latLng");
                String address = bundle.getString("address");
                String comment = bundle.getString("comment");
                String streetNo = bundle.getString("streetNo");

                autoCompView.setThreshold(Integer.MAX_VALUE);
                autoCompView.setText(address);
                autoCompView.setThreshold(1);

                General.setMarker(src_map, latlng);
                et_street_no.setText(streetNo);
                et_src_comment.setText(comment);

                // Sets the draft for the dialog given by the request code, so that dialog's OK and
                // favorite-star checks see a non-empty address.
                if(requestCode == 2){
                    src_temp_adress = address;
                }else{
                    dst_temp_adress = address;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated through the activity's MenuInflater rather than the one passed in.
        context.getMenuInflater().inflate(R.menu.order, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both menu items fall through to the superclass result once handled.
        if (item.getItemId() == R.id.add_favorite) {
            addFavoriteOrder();
        } else if (item.getItemId() == R.id.get_favorite) {
            getFavoriteOrder();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same place and fare checks as sending, but no phone check. The favorite is stored
     * with amount 0, an empty phone and the typed name, so neither the fare nor the number is kept
     * with it.
     */
    public void addFavoriteOrder()
    {
        if (!General.isNetworkAvailable(context))
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        else if (MainActivity.selected_order_src_place == null || MainActivity.srcLatLng == null)
            Toast.makeText(context, context.getString(R.string.choose_src), Toast.LENGTH_SHORT).show();
        else if (MainActivity.selected_order_dst_place == null || MainActivity.dstLatLng == null) {
            Toast.makeText(context, context.getString(R.string.choose_dest), Toast.LENGTH_SHORT).show();
        } else if (MainActivity.tarif == 0) {
            Toast.makeText(context, getResources().getString(R.string.tarif_not_generated), Toast.LENGTH_SHORT).show();
        } else {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_enter_favorite_order_name);
            ImageView iv_close_round = (ImageView) dialog.findViewById(R.id.iv_close);
            final EditText et_favorite_order_name = (EditText) dialog.findViewById(R.id.et_favorite_order_name);
            TextView tv_favorite_name = (TextView) dialog.findViewById(R.id.tv_favorite_name);
            final Button b_save_favorite = (Button) dialog.findViewById(R.id.b_save_favorite);
            tv_favorite_name.setTypeface(font);
            b_save_favorite.setTypeface(font);
            dialog.show();

            b_save_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderName = et_favorite_order_name.getText().toString();
                    // An empty name keeps the dialog open with a toast. The close icon is the only
                    // other way out.
                    if (orderName.length() == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.order_name_validation), Toast.LENGTH_SHORT).show();
                    } else {
                        Order orderParameters = new Order();
                        orderParameters.setAmount(0);
                        orderParameters.setDest_address(MainActivity.selected_order_dst_place);
                        orderParameters.setDest_latlng(MainActivity.dstLatLng);
                        orderParameters.setSrc_address(MainActivity.selected_order_src_place);
                        orderParameters.setSrc_street_no(MainActivity.srcStreetNo);
                        orderParameters.setDst_street_no(MainActivity.dstStreetNo);
                        orderParameters.setSrc_latlng(MainActivity.srcLatLng);
                        orderParameters.setTaxi_arrival_hour(MainActivity.hour);
                        orderParameters.setTaxi_arrival_minute(MainActivity.minute);
                        orderParameters.setUsername(MainActivity.gmainUser);
                        orderParameters.setSrc_comment(MainActivity.srcComment);
                        orderParameters.setDst_comment(MainActivity.dstComment);
                        orderParameters.setPhone("");
                        orderParameters.setDetails(MainActivity.details);
                        orderParameters.setFavoriteName(orderName);
                        
                        new AddFavoriteOrder(orderParameters, context).execute();
                        dialog.dismiss();
                    }
                }
            });

            iv_close_round.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Writes the given code into the SMS field of the most recent view. Because et_sms is static,
     * no fragment instance is needed.
     */
    public static void insertSmsCode(String sms_code) {
        et_sms.setText(sms_code);
    }

    /**
     * Shows a dialog and asks ListFavoriteOrdersTask to fill the list for MainActivity.gmainUser.
     * The click listener reads the adapter at tap time and casts it to OrderListAdapter, so it
     * works once the task has installed one.
     */
    private void getFavoriteOrder()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_favorite_order);
        ImageView iv_close_round = (ImageView) dialog.findViewById(R.id.iv_close);
        final ListView lv_favorite_orders = (ListView) dialog.findViewById(R.id.lv_favorite_orders);
        TextView tv_favorite_name = (TextView) dialog.findViewById(R.id.tv_favorite_name);
        tv_favorite_name.setTypeface(font);
        dialog.show();

        new ListFavoriteOrdersTask(context, lv_favorite_orders).execute(MainActivity.gmainUser);

        lv_favorite_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                OrderListAdapter myAdapter = (OrderListAdapter) lv_favorite_orders.getAdapter();
                Order orderObj = myAdapter.getItem(position);

                // Copies both ends of the chosen favorite into MainActivity's static fields,
                // replacing any committed pickup or destination. The rows show each address
                // without its street number.
                MainActivity.srcStreetNo = orderObj.getSrc_street_no();
                MainActivity.selected_order_src_place = orderObj.getSrc_address();
                MainActivity.srcComment = orderObj.getSrc_comment();
                MainActivity.srcLatLng = orderObj.getSrc_latlng();
                MainActivity.dstComment = orderObj.getDst_comment();
                MainActivity.dstStreetNo = orderObj.getDst_street_no();
                MainActivity.selected_order_dst_place = orderObj.getDest_address();
                MainActivity.dstLatLng = orderObj.getDest_latlng();
                tv_selected_order_src_place.setText(MainActivity.selected_order_src_place);
                tv_selected_order_dest_place.setText(MainActivity.selected_order_dst_place);

                // The arrival hour and minute are reset to 0 whenever a favorite is loaded.
                MainActivity.hour = 0;
                MainActivity.minute = 0;
                // Recomputes the fare from the favorite's two points. The empty-pickup and
                // empty-destination guards used elsewhere are not applied here.
                new DistanceTask(MainActivity.srcLatLng, MainActivity.dstLatLng, tv_order_selected_tarif, iv_currency, context).execute();

                dialog.dismiss();
            }
        });

        iv_close_round.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
