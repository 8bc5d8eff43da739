/*
 * Adapter for MainActivity's slide-out menu that shows each string of the list in a recycled
 * slider_list_item view. getItem returns null, so clicks are resolved by indexing into the same
 * list.
 */
package com.velnelio.dawdlermenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnelio.dawdlermenu.R;

import java.util.List;

public class SliderAdapter extends BaseAdapter {
	
	private Context context;
	private List items;
	
	private LayoutInflater inflater;
	
	public SliderAdapter(Context context, List list) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = list;        
    }

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.slider_list_item, viewGroup, false);
		}
		if (position < items.size()) {
			TextView textView = convertView
					.findViewById(R.id.slider_list_item_text);
			// Items are cast to CharSequence, so the list must hold strings or other text.
			textView.setText((CharSequence) items.get(position));
		}

		return convertView;
	}

}
