/*
 * Shows one checkbox per parameter name and keeps each box tied by index to the flag array: row i
 * reads and writes MainActivity.temp_details[i]. The parameter list and temp_details must
 * therefore have the same order and length. MainActivity sizes both arrays from
 * General.getParameters. Rows are recycled, so each bind resets the box's state from the array.
 */
package pandora.taxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import pandora.taxi.activities.MainActivity;
import pandora.taxi.activities.R;

/**
 * One checkbox per order parameter, read from and written to MainActivity.temp_details, which the
 * dialog's OK button copies into MainActivity.details.
 */
public class ParametersListAdapter extends BaseAdapter {

	private Typeface font;
	private Activity context;
	/**
	 * Entry i names flag i of MainActivity.temp_details. A list longer than that array makes
	 * getView throw ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<String> parameters;

	public ParametersListAdapter(ArrayList<String> parameters, Activity context) {
		this.parameters = parameters;
		this.context = context;
		font = Typeface.createFromAsset(context.getAssets(),
				"bpg_nino_mtavruli_bold.ttf");
	}

	@Override
	public int getCount() {
		return parameters.size();
	}

	@Override
	public Object getItem(int position) {
		return parameters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which is also the flag's index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.parameter_list_item, null);
		}
		CheckBox cb_parameter = (CheckBox) convertView.findViewById(R.id.cb_parameter);
		cb_parameter.setTypeface(font);
		cb_parameter.setText(parameters.get(position));
		// The listener is dropped before binding so a recycled row does not write its old flag.
		cb_parameter.setOnCheckedChangeListener(null);
		// temp_details must already exist; MainActivity.onCreate creates it when details is null.
		cb_parameter.setChecked(MainActivity.temp_details[position]);
		cb_parameter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The final position is captured, so each listener writes only the flag of the row
				// it was set on.
				MainActivity.temp_details[position] = isChecked;
			}
		});
		return convertView;
	}

}
