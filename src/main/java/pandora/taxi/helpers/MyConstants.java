package pandora.taxi.helpers;

import com.google.android.gms.maps.model.LatLng;

public class MyConstants {

	/** Where the address dialogs open when no point is chosen yet: the centre of Tbilisi. */
	public static final LatLng default_position = new LatLng(41.69901, 44.797163);
}
