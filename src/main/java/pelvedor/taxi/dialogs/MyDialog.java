/*
 * Builds and shows the app's dialogs: plain acknowledgement boxes, a prompt that opens the system
 * location settings, a confirmation that saves a favorite address, and the order-waiting flow. The
 * waiting flow loops between getTimerDialog and getOrderSimpleTimerDialog. The timer dialog keeps
 * the screen on, counts down, and regularly starts GetOrderTaxiTask with itself and its running
 * timer. When time runs out it closes and shows the time-up prompt, whose agree button sends
 * status "1" and starts a new countdown. Most methods show their dialog themselves;
 * getLocationDialog returns the builder for the caller to show.
 */
package pelvedor.taxi.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import pelvedor.taxi.async.AddFavoriteAddressTask;
import pelvedor.taxi.async.ChangeOrderStatusTask;
import pelvedor.taxi.async.GetOrderTaxiTask;

import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.model.Address;

/**
 * Holds only static factory methods and keeps no state between calls, so every call builds a fresh
 * dialog.
 */
public class MyDialog {

	/**
	 * The positive button starts the system location source settings screen through the given
	 * context; the negative one only cancels. Nothing is shown until the caller calls show on the
	 * returned builder.
	 */
	public static AlertDialog.Builder getLocationDialog(final Context context, String dialogMessage) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(dialogMessage);
		dialog.setPositiveButton(context.getString(R.string.turn_on), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(myIntent);

			}
		});
		dialog.setNegativeButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});
		
		return dialog;

	}
	
	/**
	 * Shows a one-button dialog at once; its button only cancels it, so the caller gets nothing
	 * back.
	 */
	public static void getSimpleDialog(final Context context, String dialogMessage) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(dialogMessage);
		dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Behaves exactly like getSimpleDialog: a message with one agree button that closes it.
	 */
	public static void getSMSUnavailable(final Context context, String dialogMessage) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(dialogMessage);
		dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	

	/**
	 * Shown when the wait countdown ends. It clears keep-screen-on because the timer dialog that
	 * set it is gone, and it is non-cancelable, so the user must press one of the two buttons.
	 */
	public static void getOrderSimpleTimerDialog(final Activity context, final String order_id, final LatLng srcLatLng) {
		context.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.order_time_is_up))
				.setCancelable(false)
				.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The status task and the new countdown run independently; the task is not
						// awaited before getTimerDialog sets keep-screen-on again.
						new ChangeOrderStatusTask(context, order_id, "1").execute();
						getTimerDialog(context, order_id, srcLatLng);
					}
					
					
					
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining only closes the prompt: no status is sent and the screen flag
						// stays cleared.
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Saving happens only after confirmation; the message is the warning string followed by a
	 * space and the address text.
	 */
	public static void getFavoriteAddDialog(final Context context, final String src_temp_adress, final String src_street_no,
			final String src_comment, final LatLng temp_src_LatLng) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.favorite_save_warining) + " " + src_temp_adress).setCancelable(false)
				.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The Address is built at click time, so the user name is whatever
						// MainActivity.gmainUser holds when agree is pressed.
						Address address = new Address();
						address.setAddress(src_temp_adress);
						address.setStreetNo(src_street_no);
						address.setUsername(MainActivity.gmainUser);
						address.setComment(src_comment);
						address.setLatLng(temp_src_LatLng);
						new AddFavoriteAddressTask(address, context).execute();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Non-cancelable waiting dialog with a countdown and a cancel button. The running timer is the
	 * only thing that leads to the time-up prompt, and the cancel button is the only in-dialog way
	 * out.
	 */
	public static void getTimerDialog(final Activity context, final String orderId, final LatLng srcLatLng) {

		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_make_order_timer);
		// Keeps the screen on while waiting; both the time-up prompt and the cancel button clear
		// this flag again.
		context.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		TextView tv_make_order_timer_header = (TextView) dialog.findViewById(R.id.tv_make_order_timer_header);
		final TextView tv_order_timer = (TextView) dialog.findViewById(R.id.tv_order_timer);
		Button b_cancel_order = (Button) dialog.findViewById(R.id.b_cancel_order);
		WebView wv_loader = (WebView) dialog.findViewById(R.id.wv_loader);
		wv_loader.loadUrl("file:///android_asset/loader.html");
		dialog.show();

		Typeface font = Typeface.createFromAsset(context.getAssets(), "bpg_nino_mtavruli_bold.ttf");
		tv_make_order_timer_header.setTypeface(font);
		b_cancel_order.setTypeface(font);
		// ticker counts onTick calls of this timer only; each getTimerDialog call starts a new
		// timer whose count begins at zero.
		final CountDownTimer timer = new CountDownTimer(180000, 1000) { // 180 000 = 3 minuti
					int ticker = 0;
					public void onTick(long millisUntilFinished) {
						// Minutes and seconds come from the remaining millis, e.g. 125000 gives
						// 125000 / 60000 = 2 and 125000 / 1000 % 60 = 5, shown as "02:05".
						tv_order_timer.setText(String.format("%02d:%02d", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60));
						++ticker;
						// Polls on every fifth tick, so with one tick per second the order is
						// checked about every five seconds, roughly 36 times in the three minutes.
						if (ticker % 5 == 0) {
							// The task gets this timer and the dialog, so it can act on the
							// countdown and the dialog from outside.
							new GetOrderTaxiTask(orderId, dialog, context, this, srcLatLng).execute();
						}
					}

					// Only reached when the full time elapses without cancel(); the dialog is
					// dismissed before the time-up prompt opens over the activity.
					public void onFinish() {
						dialog.dismiss();
						getOrderSimpleTimerDialog(context, orderId, srcLatLng);

					}
				}.start();
		
		b_cancel_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is cancelled first so onFinish cannot fire later and open the time-up
				// prompt after the order was cancelled with status "6".
				timer.cancel();
				dialog.cancel();
				new ChangeOrderStatusTask(context, orderId, "6").execute();
				context.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		});

		dialog.show();
	}

	/**
	 * Unlike the timer dialog this one stays cancelable. When closeActivity is true, its button
	 * finishes the activity before dismissing the dialog.
	 */
	public static void getOrderCancelledDialog(final Activity context, final boolean closeActivity) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_order_cancel);
		TextView tv_cancell_header = (TextView) dialog.findViewById(R.id.tv_cancell_header);
		Button b_cancel_order = (Button) dialog.findViewById(R.id.b_cancel_order);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "bpg_nino_mtavruli_bold.ttf");
		tv_cancell_header.setTypeface(font);
		b_cancel_order.setTypeface(font);
		b_cancel_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeActivity){
					context.finish();
				}
				
				dialog.dismiss();
			}

		});

		dialog.show();
	}
	
	/**
	 * Non-cancelable; agree finishes the given activity and then closes the dialog.
	 */
	public static void getDriverOnPlaceDialog(final Activity context, String dialogMessage) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(dialogMessage);
		dialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				context.finish();
				dialog.cancel();
				
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

}
