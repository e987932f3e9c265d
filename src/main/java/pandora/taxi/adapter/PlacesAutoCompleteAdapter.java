/*
 * Supplies autocomplete suggestions for a text field. Its Filter passes the typed text to
 * MapUtils.autocomplete, stores the returned strings in resultList and tells the view to refresh.
 * Count and items are read from resultList, not from ArrayAdapter's own storage.
 */
package pandora.taxi.adapter;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import pandora.taxi.helpers.MapUtils;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements
		Filterable {
	Activity context;
	private ArrayList<String> resultList;

	public PlacesAutoCompleteAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Before the first filtering, resultList is null, so size() throws and is caught, giving a
		// count of 0.
		int size = 0;
		try {
			size = resultList.size();
		} catch (Exception ex) {
			Log.e("devlog", "error getCount " + ex.toString());
		}
		return size;
	}

	@Override
	public String getItem(int index) {
		// An index outside the list, or a null list, yields an empty string instead of an
		// exception.
		String s = "";
		try {
			s = resultList.get(index);
		} catch (Exception ex) {
			Log.e("devlog", "error getCount " + ex.toString());
		}
		return s;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// performFiltering runs on a worker thread, so the blocking autocomplete lookup is
				// allowed here; the list is handed on in publishResults. A null constraint leaves the
				// old list and returns empty results.
				if (constraint != null) {
					ArrayList<String> list = MapUtils.autocomplete(constraint.toString());
					// Assign the data to the FilterResults
					filterResults.values = list;
					filterResults.count = list.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if (constraint != null) {
					// Replaced only for a non-null constraint, matching performFiltering, which
					// leaves values unset when the constraint is null.
					resultList = (ArrayList<String>) results.values;
				}
				// Any results trigger a change notice so the dropdown redraws; zero results
				// invalidate the data set instead.
				if (results != null && results.count > 0) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				} else {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							notifyDataSetInvalidated();
						}
					});
				}
			}
		};
		return filter;
	}
}
