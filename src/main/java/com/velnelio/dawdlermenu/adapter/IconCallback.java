/*
 * Receives the results of icon fetches started by MyAppsAdapter, with the row position as the tag.
 * Both outcomes clear iconLoading. On success the drawable is stored and the list refreshed; on
 * failure the placeholder is stored without a refresh, since the row is already showing it.
 */
package com.velnelio.dawdlermenu.adapter;

import android.graphics.drawable.Drawable;

import com.velnelio.dawdlermenu.ads.AppEntry;
import com.velnelio.dawdlermenu.net.ImageCallback;

class IconCallback implements ImageCallback {
	
	final MyAppsAdapter adapter;
	
	IconCallback(MyAppsAdapter a) {
		adapter = a;
	}		   
	
	@Override
	public void onFailed(Integer tag, String imageUrl) {
		if (adapter.items != null && tag < adapter.items.size()) {
			AppEntry entry = (AppEntry) adapter.items.get(tag);
			entry.iconLoading = false;
			entry.icon = adapter.placeholder;
		}		
	}

	@Override
	public void onLoaded(Integer tag, String imageUrl, Drawable drawable) {
		if (adapter.items != null && tag < adapter.items.size()) {
			AppEntry entry = (AppEntry) adapter.items.get(tag);
			entry.iconLoading = false;
			entry.icon = drawable;
			adapter.notifyDataSetChanged();
		}
	}
}
