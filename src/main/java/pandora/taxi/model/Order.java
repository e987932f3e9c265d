/*
 * Holds one taxi order as plain mutable state: source and destination addresses, street numbers,
 * map positions and comments, plus the user, phone, amount, a flag array, a favorite name and an
 * optional arrival time. Each getter and setter reads or assigns its field directly, with no
 * checks or derived values, so calls may come in any order and unset fields keep Java defaults.
 */
package pandora.taxi.model;

import com.google.android.gms.maps.model.LatLng;

public class Order {
	private String username;
	/**
	 * As an int, an id that was never set reads back as 0.
	 */
	private int id;
	private String src_address;
	private String src_street_no;
	/**
	 * Google Maps LatLng value; null until setSrc_latlng is called, as is every String and object
	 * field here.
	 */
	private LatLng src_latlng;
	private String src_comment;
	private String dst_comment;
	private String dst_street_no;
	private String dest_address;
	private LatLng dest_latlng;
	/**
	 * Starts at 0.0 until setAmount is called.
	 */
	private double amount;
	private String phone;
	/**
	 * Kept by reference: setDetails stores the caller's array and getDetails returns that same
	 * array, so a write through either side changes this order's flags.
	 */
	private boolean[] details;
	private String favoriteName;
    /**
     * Boxed so hour and minute can be null when no arrival time was set; unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer taxi_arrival_hour;
    private Integer taxi_arrival_minute;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }



    public Integer getTaxi_arrival_hour() {
        return taxi_arrival_hour;
    }

    public void setTaxi_arrival_hour(Integer taxi_arrival_hour) {
        this.taxi_arrival_hour = taxi_arrival_hour;
    }

    public Integer getTaxi_arrival_minute() {
        return taxi_arrival_minute;
    }

    public void setTaxi_arrival_minute(Integer taxi_arrival_minute) {
        this.taxi_arrival_minute = taxi_arrival_minute;
    }

    public String getSrc_address() {
		return src_address;
	}

	public void setSrc_address(String src_address) {
		this.src_address = src_address;
	}

	public String getSrc_street_no() {
		return src_street_no;
	}

	public void setSrc_street_no(String src_street_no) {
		this.src_street_no = src_street_no;
	}

	public LatLng getSrc_latlng() {
		return src_latlng;
	}

	public void setSrc_latlng(LatLng src_latlng) {
		this.src_latlng = src_latlng;
	}

	public String getDest_address() {
		return dest_address;
	}

	public void setDest_address(String dest_address) {
		this.dest_address = dest_address;
	}

	public LatLng getDest_latlng() {
		return dest_latlng;
	}

	public void setDest_latlng(LatLng dest_latlng) {
		this.dest_latlng = dest_latlng;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getSrc_comment() {
		return src_comment;
	}

	public void setSrc_comment(String src_comment) {
		this.src_comment = src_comment;
	}

	public String getDst_comment() {
		return dst_comment;
	}

	public void setDst_comment(String dst_comment) {
		this.dst_comment = dst_comment;
	}

	public String getDst_street_no() {
		return dst_street_no;
	}

	public void setDst_street_no(String dst_street_no) {
		this.dst_street_no = dst_street_no;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean[] getDetails() {
		return details;
	}

	public void setDetails(boolean[] details) {
		this.details = details;
	}

	public String getFavoriteName() {
		return favoriteName;
	}

	public void setFavoriteName(String favoriteName) {
		this.favoriteName = favoriteName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
