/*
 * Handles taps on the download area of MyAppsAdapter rows. The view's tag holds the row position
 * set in getView, and the entry's downloadUrl is opened when it is not empty.
 */
package com.velnelio.dawdlermenu.adapter;

import android.view.View;

import com.velnelio.dawdlermenu.ads.AppEntry;
import com.velnelio.dawdlermenu.d.AppUtils;

class DownloadClickListener implements View.OnClickListener {
	
	final MyAppsAdapter adapter;
	
	DownloadClickListener(MyAppsAdapter a) {
		adapter = a;
	}		   
	
	@Override
	public void onClick(View v) {
		Integer position = (Integer) v.getTag();
		AppEntry entry = (AppEntry)adapter.items.get(position);
		if (entry != null) {
			if (entry.downloadUrl != null && entry.downloadUrl.length() > 0) {
				AppUtils.openUrl(adapter.context, entry.downloadUrl);				
			}
		}
	}
}
