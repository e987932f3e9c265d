/*
 * Stand-in for the Google Maps Android API's MapFragment (not served by any registry): a framework
 * fragment whose view is a plain coloured area; getMap() hands out the fragment's GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(200, 222, 190));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.tap();
			}
		});
		return view;
	}
}
