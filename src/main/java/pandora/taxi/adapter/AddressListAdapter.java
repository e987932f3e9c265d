/*
 * Adapts a list of saved Address entries into rows that show each address in a bundled font.
 * Tapping a row opens a view-only dialog: its map is centred on the address with a marker, and its
 * text fields are filled from the entry. Tapping the row's delete icon asks for confirmation. It
 * then removes the entry from the list, starts DeleteFavoriteAddressTask with the entry's id and
 * refreshes the rows. The list is held by reference, so removals here also change the caller's
 * list.
 */
package pandora.taxi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;

import pelvedor.taxi.async.DeleteFavoriteAddressTask;

import pandora.taxi.activities.R;
import pandora.taxi.helpers.General;
import pandora.taxi.model.Address;

public class AddressListAdapter extends BaseAdapter {

	private Typeface font;
	private Activity context;
	/**
	 * Same list object the constructor received; getCount, getItem and the delete handler all read
	 * or change it directly.
	 */
	private ArrayList<Address> addresList;

	public AddressListAdapter(Activity context,
			ArrayList<Address> addresList) {
		this.context = context;
		this.addresList = addresList;
		// Loaded once per adapter, so every row and dialog reuses one Typeface instead of reading
		// the asset again.
		font = Typeface.createFromAsset(context.getAssets(),
				"bpg_nino_mtavruli_bold.ttf");
	}

	@Override
	public int getCount() {
		return addresList.size();
	}

	@Override
	public Object getItem(int position) {
		return addresList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so after a removal the same entry gets a different id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Address item = (Address) getItem(position);
		// Rows are recycled: a view is inflated only when none is offered. Everything below,
		// listeners included, is set again on each call so that a reused row acts on its new item.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.address_list_item, null);
		}

		final TextView txtTitle = (TextView) convertView
				.findViewById(R.id.tv_address_item);
		ImageView iv_delete_address = (ImageView) convertView
				.findViewById(R.id.iv_delete_address);
		txtTitle.setTypeface(font);
		txtTitle.setText(item.getAddress());
		convertView.setOnClickListener(new View.OnClickListener() {
			private AutoCompleteTextView autoCompView;

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_choose_source);
				TextView tv_destination_header = (TextView) dialog
						.findViewById(R.id.tv_destination_header);
				TextView tv_tbilisi = (TextView) dialog
						.findViewById(R.id.tv_tbilisi);
				ImageView v_close = (ImageView) dialog
						.findViewById(R.id.iv_close);
				ImageView iv_close_round = (ImageView) dialog
						.findViewById(R.id.iv_close_round);
				final EditText et_street_no = (EditText) dialog
						.findViewById(R.id.et_street_no);
				EditText et_src_comment = (EditText) dialog
						.findViewById(R.id.et_comment);

				autoCompView = (AutoCompleteTextView) dialog
						.findViewById(R.id.actv_places);
				// A null key listener leaves the comment field showing text but unable to take
				// typed input; the autocomplete field gets the same treatment below.
				et_src_comment.setKeyListener(null);

				ImageView iv_full_map = (ImageView) dialog
						.findViewById(R.id.iv_full_map);
				ImageView iv_map_minus = (ImageView) dialog
						.findViewById(R.id.iv_map_minus);
				ImageView iv_map_plus = (ImageView) dialog
						.findViewById(R.id.iv_map_plus);

				ImageView iv_map_round = (ImageView) dialog
						.findViewById(R.id.iv_map_round);
				ImageView iv_favorite_choose = (ImageView) dialog
						.findViewById(R.id.iv_favorite_choose);
				ImageView iv_favorite_star = (ImageView) dialog
						.findViewById(R.id.iv_favorite_star);
				Button b_ok_src = (Button) dialog.findViewById(R.id.b_ok_src);
				TextView tv_example = (TextView) dialog
						.findViewById(R.id.tv_example);

				// The dialog's map is looked up by R.id.map in the activity's fragment manager,
				// after setContentView has built the dialog.
				MapFragment f = (MapFragment) context.getFragmentManager()
						.findFragmentById(R.id.map);
				final GoogleMap map = f.getMap();

				et_src_comment.setTypeface(font);
				tv_tbilisi.setTypeface(font);
				tv_destination_header.setTypeface(font);
				tv_destination_header.setText(context
						.getString(R.string.favorite_address));
				// The shared layout's example text, favourite icons, map controls, round close and
				// OK button are hidden, leaving a dialog that only displays the stored entry.
				tv_example.setVisibility(View.INVISIBLE);
				iv_favorite_choose.setVisibility(View.GONE);
				iv_favorite_star.setVisibility(View.GONE);
				iv_full_map.setVisibility(View.GONE);
				iv_map_minus.setVisibility(View.GONE);
				iv_map_plus.setVisibility(View.GONE);
				iv_map_round.setVisibility(View.GONE);
				b_ok_src.setVisibility(View.GONE);
				iv_close_round.setVisibility(View.GONE);

				autoCompView.setTypeface(font);
				autoCompView.setKeyListener(null);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.getUiSettings().setZoomControlsEnabled(false);
				// Zoom level 14 around the saved coordinates, with the built-in zoom buttons
				// turned off just above.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(
						item.getLatLng(), 14));
				String StreetNo = item.getStreetNo();
				// The street number is filled in only when present; otherwise the field keeps what
				// the layout gives it.
				if (StreetNo != null)
					et_street_no.setText(StreetNo);
				autoCompView.setText(item.getAddress());
				et_src_comment.setText(item.getComment());

				General.setMarker(map, item.getLatLng());
				// Back or a tap outside cancels the dialog; its map fragment goes too, or
				// the next tap could not inflate the dialog again.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						General.closeMapFragment(context);
					}
				});
				dialog.show();

				// Dismissing does not fire the cancel listener, so the close icon removes the map
				// fragment itself before dismissing.
				v_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						General.closeMapFragment(context);
						dialog.dismiss();
					}
				});

			}
		});
		iv_delete_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// With cancelable set to false, only the two buttons close the confirmation.
				builder.setMessage(
						context.getString(R.string.delete_address) + " "
								+ item.getAddress())
						.setCancelable(false)
						.setPositiveButton(R.string.agree,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The entry leaves the local list at once and the delete
										// task runs with its id. notifyDataSetChanged then redraws
										// the rows from the shortened list.
										addresList.remove(position);
										new DeleteFavoriteAddressTask(
												item.getId(), context)
												.execute();
										notifyDataSetChanged();
									}
								})
						.setNegativeButton(context.getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
		return convertView;

	}

}
