/*
 * Static helpers for the order screens; none of them keeps state in this class.
 * SplitAddressStreetNo is the exception that writes elsewhere: it sets MakeOrderFragment's
 * temporary pickup or destination address. The order parameter helpers and MainActivity.details
 * share one index order, taken from the order_parameters string array. The rest cover
 * connectivity, the locale, map markers, the keyboard, phone checks, MD5 hex digests and the
 * arrival notification.
 */
package pandora.taxi.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pandora.taxi.activities.R;
import pandora.taxi.fragments.MakeOrderFragment;

public class General {

	/**
	 * Group 1 takes everything up to the last whitespace run, ending on a non-space character;
	 * group 2 is a final token that starts with a digit. For example, "Main St 12b" gives "Main
	 * St" and "12b". "12" alone does not match, because group 1 needs at least one character
	 * before the whitespace.
	 */
	private static final Pattern STREET_NO = Pattern.compile("^(.*\\S)\\s+(\\d+[^\\s]*)$");
	/**
	 * A fixed channel id, so repeated notifications reuse one channel.
	 */
	private static final String CHANNEL_ID = "taxi_arrival";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return info != null && info.isConnected();
	}

	public static void setLang(String language, Context context) {
		// For example, "ka" sets both the JVM default and this context's resources. This has to
		// run before views are inflated, as MainActivity does before setContentView, for strings
		// to come out in that language.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	/** Leaves one marker on the map, at the point, and centres the camera on it. */
	public static void setMarker(GoogleMap map, LatLng latLng) {
		// clear removes every marker and shape, so only the new marker remains.
		map.clear();
		map.addMarker(new MarkerOptions().position(latLng));
		map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	}

	/** Removes the address dialog's map fragment so that the dialog's layout can be inflated again. */
	public static void closeMapFragment(Activity activity) {
		Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.map);
		if (fragment != null) {
			// commitAllowingStateLoss lets the removal go through even after the activity has
			// saved its state.
			activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	public static void vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * Puts the street into the address field without opening its suggestions and a trailing house
	 * number into the number field; the street is kept as the pickup's (isSrcAddress) or the
	 * destination's chosen address.
	 */
	public static void SplitAddressStreetNo(String address, AutoCompleteTextView autoCompView, EditText et_street_no,
			boolean isSrcAddress) {
		// Trimming first lets trailing spaces not block the number match.
		String street = address.trim();
		String number = "";
		Matcher matcher = STREET_NO.matcher(street);
		if (matcher.matches()) {
			street = matcher.group(1);
			number = matcher.group(2);
		}
		// While the threshold is MAX_VALUE, setText does not start filtering, so no suggestion
		// list pops up. Setting it back to 1 restores suggestions once the user types a character.
		autoCompView.setThreshold(Integer.MAX_VALUE);
		autoCompView.setText(street);
		autoCompView.setThreshold(1);
		// When there is no trailing number, the number field is cleared to "".
		et_street_no.setText(number);
		if (isSrcAddress) {
			MakeOrderFragment.src_temp_adress = street;
		} else {
			MakeOrderFragment.dst_temp_adress = street;
		}
	}

	public static void hideKayboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The order parameters; the first one is the tariff type. */
	public static ArrayList<String> getParameters(Context context) {
		// A new ArrayList is returned on each call, so callers may change it. Its index order is
		// the index order of the details flags.
		return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.order_parameters)));
	}

	public static String getStringParametersList(boolean[] details, Context context) {
		ArrayList<String> parameters = getParameters(context);
		StringBuilder text = new StringBuilder();
		// Loops over details.length, so parameters needs at least that many entries. For example,
		// flags {true,false,true} over A,B,C give "A, C"; no set flag gives "".
		for (int i = 0; i < details.length; i++) {
			if (details[i]) {
				text.append(text.length() == 0 ? "" : ", ").append(parameters.get(i));
			}
		}
		return text.toString();
	}

	/** A Georgian mobile number: nine digits. */
	public static boolean isValidPhoneNumber(String phone) {
		// matches checks the whole string, so "5551234567" (ten digits) or "555 12345" fail.
		return phone.matches("\\d{9}");
	}

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 reads the 16 digest bytes as a positive number. %032x pads with leading
			// zeros, so the result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Every Java platform must support MD5 and UTF-8, so this is reached only if that
			// guarantee fails.
			throw new IllegalStateException(e);
		}
	}

	public static void taxiArrivalNotification(String text, Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists does not reset it, so calling this on every
		// notification is harmless. It needs API 26, as does the channel-taking
		// Notification.Builder.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.free)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.build();
		// The fixed id 1 makes each new arrival notice replace the previous one instead of piling
		// up.
		manager.notify(1, notification);
	}
}
