/*
 * Turns HTTP answers into model objects and geocoding values. getFile is the single network step,
 * and on any failure it returns null, which each parser passes on as null. The favorite lists
 * parse a top-level JSON array, and every key is read with a throwing getter. So one entry with a
 * missing or mistyped key discards the whole list. firstResult and component are package-private
 * so that MapUtils can reuse them for reverse geocoding.
 */
package pandora.taxi.helpers;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import pandora.taxi.model.Address;
import pandora.taxi.model.Order;

public class JsonParser {

	/** The body of the answer, or null when the request fails. */
	public static String getFile(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 15 s. Running out throws SocketTimeoutException, an IOException,
			// which ends in null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("JsonParser", "request failed: " + e);
			return null;
		}
	}

	/**
	 * Null when the request fails or any entry is malformed; an answer of "[]" gives an empty
	 * list.
	 */
	public static ArrayList<Order> getFavoriteOrdersList(String url) {
		String json = getFile(url);
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<Order> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Order order = new Order();
				// getInt, getString and getDouble throw on a missing key, which is caught below
				// and makes the whole result null.
				order.setId(obj.getInt("id"));
				order.setFavoriteName(obj.getString("favorite_name"));
				order.setUsername(obj.getString("username"));
				order.setSrc_address(obj.getString("src_address"));
				order.setSrc_street_no(obj.getString("src_street_no"));
				order.setSrc_comment(obj.getString("src_comment"));
				order.setSrc_latlng(new LatLng(obj.getDouble("src_lat"), obj.getDouble("src_lng")));
				order.setDest_address(obj.getString("dest_address"));
				// The keys use both the dest_ and dst_ prefixes, and each must match the answer's
				// key exactly.
				order.setDst_street_no(obj.getString("dest_street_no"));
				order.setDst_comment(obj.getString("dst_comment"));
				order.setDest_latlng(new LatLng(obj.getDouble("dest_lat"), obj.getDouble("dest_lng")));
				order.setAmount(obj.getDouble("amount"));
				order.setPhone(obj.getString("phone"));
				list.add(order);
			}
			return list;
		} catch (JSONException e) {
			Log.e("JsonParser", "bad favorite orders: " + e);
			return null;
		}
	}

	public static ArrayList<Address> getFavoriteAddressList(String url) {
		String json = getFile(url);
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<Address> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Address address = new Address();
				address.setId(obj.getInt("id"));
				address.setUsername(obj.getString("username"));
				address.setAddress(obj.getString("address"));
				address.setStreetNo(obj.getString("street_no"));
				address.setComment(obj.getString("comment"));
				address.setLatLng(new LatLng(obj.getDouble("lat"), obj.getDouble("lng")));
				list.add(address);
			}
			return list;
		} catch (JSONException e) {
			Log.e("JsonParser", "bad favorite addresses: " + e);
			return null;
		}
	}

	/** The point of the first geocoding result, or null. */
	public static LatLng getLatLng(String url) {
		// A failed request or an answer without results reaches here as null.
		JSONObject result = firstResult(getFile(url));
		if (result == null) {
			return null;
		}
		try {
			// Reads results[0].geometry.location; a missing level gives null.
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
		} catch (JSONException e) {
			return null;
		}
	}

	/** The region (first-level administrative area) of the first geocoding result, or null. */
	public static String getRegion(String url) {
		// Null when the lookup fails or the first result has no component of that type.
		return component(firstResult(getFile(url)), "administrative_area_level_1");
	}

	/**
	 * Null for null input, text that is not a JSON object, a missing "results" key, or an empty
	 * array, for example {"results":[]}.
	 */
	static JSONObject firstResult(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONArray results = new JSONObject(json).getJSONArray("results");
			return results.length() == 0 ? null : results.getJSONObject(0);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The long name of the result's address component of that type, or null. */
	static String component(JSONObject result, String type) {
		if (result == null) {
			return null;
		}
		try {
			JSONArray components = result.getJSONArray("address_components");
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				JSONArray types = component.getJSONArray("types");
				// A component can carry several types. The first component in array order that
				// lists the type wins.
				for (int j = 0; j < types.length(); j++) {
					if (types.getString(j).equals(type)) {
						return component.getString("long_name");
					}
				}
			}
		} catch (JSONException e) {
			// A malformed component stops the search, so null is returned even if a later
			// component would match.
			Log.e("JsonParser", "bad address components: " + e);
		}
		return null;
	}
}
