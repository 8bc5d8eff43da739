/*
 * Binds AppEntry rows into myapps_list_item views: text fields, an icon, and a download label
 * chosen by downloadable. Icons that are not bundled are fetched by ImageLoader, and IconCallback
 * writes each result back into its entry. DownloadClickListener opens an entry's link using the
 * position tag set here. Both helpers read items, context and placeholder through package-private
 * fields, so those fields must stay visible within this package.
 */
package com.velnelio.dawdlermenu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.ads.AppEntry;
import com.velnelio.dawdlermenu.net.ImageCallback;
import com.velnelio.dawdlermenu.net.ImageLoader;

import java.util.List;

public class MyAppsAdapter extends BaseAdapter {
	
	Context context = null;
	/**
	 * Shared with IconCallback and DownloadClickListener, which both index into it by row
	 * position.
	 */
	List items = null;
	
	private LayoutInflater inflater = null;
	
	private ImageLoader imageLoader = null;
    /**
     * Shown while a fetch is pending, and stored into an entry when its fetch fails.
     */
    Drawable placeholder = null;

	/**
	 * One listener and one callback serve every row; the position tag tells them which entry is
	 * meant.
	 */
	View.OnClickListener clickListener = new DownloadClickListener(this);
	
	ImageCallback imageCallback = new IconCallback(this);

	public MyAppsAdapter(Context context, List list) {
		this.context = context;
		this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = list;
		this.imageLoader = new ImageLoader(context);
		this.placeholder = this.context.getResources().getDrawable(R.drawable.slider_icon_myapp);
	}
	
	@Override
	public int getCount() {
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
					.inflate(R.layout.myapps_list_item, viewGroup, false);
		}
		if (position < items.size()) {
			AppEntry entry = (AppEntry) items.get(position);
			if (entry != null) {
			    View downloadView = convertView.findViewById(R.id.myapps_list_item_download);
				ImageView imageView = convertView
						.findViewById(R.id.myapps_list_item_icon);
				TextView titleView = convertView
						.findViewById(R.id.myapps_list_item_title);
				TextView summaryView = convertView
						.findViewById(R.id.myapps_list_item_summary);
				TextView descView = convertView
						.findViewById(R.id.myapps_list_item_size);
				TextView downloadTextView = convertView
						.findViewById(R.id.myapps_list_item_download_text);
				
				// The tag is rewritten on every bind because a recycled view may have carried
				// another row's position.
				downloadView.setTag(Integer.valueOf(position));
				downloadView.setOnClickListener(clickListener);				 

				titleView.setText(entry.title);
				summaryView.setText(entry.summary);
				descView.setText(entry.description);
								
				// Icon order is a bundled resource, then a drawable already fetched, then the
				// placeholder plus a fetch. While iconLoading is true a fetch is outstanding and no
				// second request starts.
				if (entry.iconRes != -1) {
					imageView.setImageResource(entry.iconRes);
				} else if (entry.icon != null) {
					imageView.setImageDrawable(entry.icon);
				} else if (!entry.iconLoading) {
					imageView.setImageDrawable(placeholder);
					if (entry.iconUrl != null && entry.iconUrl.length() > 0) {
						// The position passed here comes back as the tag in IconCallback, which
						// uses it to find the entry to update.
						imageLoader.load(Integer.valueOf(position), entry.iconUrl, imageCallback);
						// marks the icon as requested so it is loaded only once
						entry.iconLoading = true;
					}
				} else {
					// A fetch is still in flight, so the placeholder is set again to cover any
					// icon left on a recycled view.
					imageView.setImageDrawable(placeholder);
				}
				
				if (entry.downloadable) {
					downloadTextView.setText(R.string.myapps_download);
				} else {
					downloadTextView.setText(R.string.myapps_open);
				}
			}
		}

		return convertView;
	}

}
