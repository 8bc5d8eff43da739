/*
 * Adapter for the main grid that binds each AdSlot's icon and label into recycled grid_item views.
 * getItem returns null, so callers read the list directly, as MainActivity does with its steps.
 */
package com.velnelio.dawdlermenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.ads.AdSlot;

import java.util.List;

public class GridAdapter extends BaseAdapter {
	
	private Context context;

	private List items;

	private LayoutInflater inflater;
	
	public GridAdapter(Context context, List list) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = list;        
    }
	
	@Override
	public int getCount() {
		// A null list shows zero cells; getView skips the null check, relying on being asked only
		// for counted positions.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.grid_item, viewGroup, false);
		}
		if (position < items.size()) {
			ImageView imageView = convertView
					.findViewById(R.id.grid_item_image);
			TextView textView = convertView
					.findViewById(R.id.grid_item_text);
			View tag = convertView.findViewById(R.id.grid_item_tag_new);

			// An iconId of -1 clears the image so a recycled view does not keep another item's
			// icon; a null label clears the text the same way.
			if (((AdSlot) items.get(position)).iconId != -1) {
				imageView
						.setImageResource(((AdSlot) items.get(position)).iconId);
			} else {
				imageView.setImageDrawable(null);
			}
			if (((AdSlot) items.get(position)).label != null) {
				textView.setText(((AdSlot) items.get(position)).label);
			} else {
				textView.setText(null);
			}
			
			// Positions 0 to 11 show the new tag and position 12 onward hide it; both branches are
			// set because views are reused.
			if (position < 12) {
				tag.setVisibility(View.VISIBLE);
			} else {
				tag.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
