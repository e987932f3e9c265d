/*
 * Shows saved Address entries as picker rows, reusing the address row layout with its delete icon
 * hidden. Tapping a row returns that entry to the activity that started this one and closes it.
 */
package pandora.taxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pandora.taxi.activities.R;
import pandora.taxi.model.Address;

public class ChooseAddressListAdapter extends BaseAdapter {

	private Typeface font;
	private Activity context;
	private ArrayList<Address> addresList;

	public ChooseAddressListAdapter(Activity context,
			ArrayList<Address> addresList) {
		this.context = context;
		this.addresList = addresList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Address item = (Address) getItem(position);
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.address_list_item, null);
		}

		final TextView txtTitle = (TextView) convertView
				.findViewById(R.id.tv_address_item);
		ImageView iv_delete_address = (ImageView) convertView
				.findViewById(R.id.iv_delete_address);
		// Views are recycled, so the delete icon is hidden and the click listener rebound on every
		// call, not only when a row is first inflated.
		iv_delete_address.setVisibility(View.GONE);
		txtTitle.setTypeface(font);
		txtTitle.setText(item.getAddress());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The result Intent carries four extras under the keys latLng, address, comment
				// and streetNo, which the receiving activity must read by the same names. streetNo
				// can be null, as AddressListAdapter also allows.
				i.putExtra("latLng", item.getLatLng());
				i.putExtra("address", item.getAddress());
				i.putExtra("comment", item.getComment());
				i.putExtra("streetNo", item.getStreetNo());
				// RESULT_OK is set before finish, so the starting activity's onActivityResult
				// receives this entry.
				context.setResult(Activity.RESULT_OK, i);
				context.finish();

			}
		});

		return convertView;

	}

}
