/*
 * Holds one favorite address as a plain mutable bean with no checks.
 * JsonParser.getFavoriteAddressList fills it from the server's id, username, address, street_no,
 * comment, lat and lng keys. A field that is never set stays 0 or null.
 */
package pandora.taxi.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * One favorite address of a user, as the taxi server keeps it.
 */
public class Address {
	private int id;
	private String address;
	private String streetNo;
	private String comment;
	private String username;
	/**
	 * Built by the parser from the separate lat and lng values; null until set.
	 */
	private LatLng latLng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
}
