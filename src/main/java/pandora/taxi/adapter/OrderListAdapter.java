/*
 * Each row shows an order's favorite name in a font loaded once per adapter. The delete icon opens
 * a confirmation dialog. On agreement the order is removed from the shared list, a
 * DeleteFavoriteOrderTask is started with the order's id, and the list view is told to redraw, so
 * the row disappears without waiting for the server's answer.
 */
package pandora.taxi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pelvedor.taxi.async.DeleteFavoriteOrderTask;

import pandora.taxi.activities.R;
import pandora.taxi.model.Order;

/**
 * Binds favorite orders to rows by their names and deletes an entry after confirmation; a tap on a
 * row is left to the list's item click listener.
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * Loaded once from assets in the constructor and reused for every row.
	 */
	private Typeface font;
	private Activity context;
	/**
	 * The same list object the caller passed in, so a delete here also removes the order from the
	 * caller's list.
	 */
	private ArrayList<Order> orderList;

	public OrderListAdapter(Activity context, ArrayList<Order> orderList) {
		this.context = context;
		this.orderList = orderList;
		font = Typeface.createFromAsset(context.getAssets(),
				"bpg_nino_mtavruli_bold.ttf");
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Order getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order item = getItem(position);
		// Rows are recycled, so a layout is inflated only when no old row is handed in.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.address_list_item, null);
		}

		TextView txtTitle = (TextView) convertView.findViewById(R.id.tv_address_item);
		ImageView iv_delete_order = (ImageView) convertView.findViewById(R.id.iv_delete_address);
		txtTitle.setTypeface(font);
		txtTitle.setText(item.getFavoriteName());
		// A new listener is set on every bind, so a recycled row's delete icon always acts on the
		// order bound to it now, held in the final item.
		iv_delete_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// With setCancelable(false), back or an outside tap does not close the dialog;
				// only its two buttons do.
				builder.setMessage(context.getString(R.string.delete_order) + " " + item.getFavoriteName())
						.setCancelable(false)
						.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// List.remove(Object) removes the first element equal to item.
								// This must happen before notifyDataSetChanged so that the redraw
								// sees the shorter list.
								orderList.remove(item);
								new DeleteFavoriteOrderTask(item.getId(), context).execute();
								notifyDataSetChanged();
							}
						})
						.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel only closes the dialog; the list and the server are left
								// unchanged.
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});
		return convertView;
	}

}
