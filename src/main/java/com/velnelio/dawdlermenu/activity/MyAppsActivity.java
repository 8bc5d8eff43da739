/*
 * Shows a list of apps parsed from a JSON string. The string comes from Prefs under "a5", or from
 * a bundled string resource when the stored value is missing or too short. The list view gets an
 * adapter only when parsing returns a non-null list.
 */
package com.velnelio.dawdlermenu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.adapter.MyAppsAdapter;
import com.velnelio.dawdlermenu.ads.AppEntry;
import com.velnelio.dawdlermenu.ads.Prefs;

import java.util.List;

public class MyAppsActivity extends Activity implements View.OnClickListener {
	List apps = null;
	ListView listView = null;
	MyAppsAdapter adapter = null;

	private void loadApps() {
		String json = Prefs.getString(this, "a5", "");
		
	    // A stored value of ten characters or fewer, including the empty default, counts as
	    // missing, so the bundled list is used.
	    if (json == null || json.length() <= 10) {
	    	json = this.getString(R.string.myapps_recommend);
	    }
		this.apps = AppEntry.parseAppList(this, json);
	}
	
	private void setupList() {
		// If parseAppList returns null, the list view gets no adapter and stays empty.
		if (this.apps != null) {
			this.listView = findViewById(R.id.myapps_list_view);
			this.adapter = new MyAppsAdapter(this, this.apps);
			this.listView.setAdapter(this.adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myapps_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_apps);
		
		this.loadApps();
		this.setupList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
