/*
 * Builds the favorite addresses screen. When a network is available, a ListFavoriteAddressesTask
 * is started for the list with gmainUser. Without a network it shows a no-internet dialog and the
 * list stays empty. The back button asks MainActivity to swap the order screen back in through
 * displayView(0).
 */
package pandora.taxi.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import pelvedor.taxi.async.ListFavoriteAddressesTask;
import pelvedor.taxi.dialogs.MyDialog;

import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;

/**
 * The drawer's favorite addresses screen: the user's addresses in list mode 1, where a tap shows
 * one on the map and the delete icon removes it.
 */
public class FavoriteAddressesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite_addresses, container, false);
		ListView list = (ListView) rootView.findViewById(R.id.lv_adresses);
		// The list shows this view when it has no adapter or no rows, which covers the time before
		// the task fills it and the offline case.
		list.setEmptyView(rootView.findViewById(R.id.tv_empty));
		if (General.isNetworkAvailable(getActivity())) {
			// gmainUser is null if MainActivity found no com.google account.
			new ListFavoriteAddressesTask(getActivity(), list, 1).execute(MainActivity.gmainUser);
		} else {
			MyDialog.getSimpleDialog(getActivity(), getString(R.string.no_internet));
		}
		rootView.findViewById(R.id.b_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).displayView(0);
			}
		});
		return rootView;
	}
}
