/*
 * Builds navigation drawer rows from two parallel arrays, one of titles and one of drawable
 * resource names. Each row shows its title in a bundled font next to its icon.
 */
package pandora.taxi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pandora.taxi.activities.R;

public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private String[] ListTitles;
	private String[] ListIcons;
    private Typeface font;
	
	public NavDrawerListAdapter(Context context, String[] ListTitles, String[] ListIcons) {
		this.context = context;
		this.ListTitles = ListTitles;
		this.ListIcons=ListIcons;
        font = Typeface.createFromAsset(context.getAssets(),
				"bpg_nino_mtavruli_bold.ttf");
	}

	@Override
	public int getCount() {
		// The count comes from the titles alone, so the icon array must be at least as long or
		// getView throws for the extra positions.
		return ListTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return ListTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		
		final TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		txtTitle.setTypeface(font);
		txtTitle.setText(ListTitles[position]);

		ImageView iv_menu_item = (ImageView) convertView.findViewById(R.id.iv_menu_item);
		
		// Each icon is found by name at runtime among this app's drawables; for example, the name
		// "ic_home" resolves to the id of R.drawable.ic_home. A name with no matching drawable
		// yields id 0.
		iv_menu_item.setImageResource(context.getResources()
				.getIdentifier(ListIcons[position], "drawable", context.getPackageName()));


		return convertView;
	}

}
