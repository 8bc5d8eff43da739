/*
 * Fills an about screen with the app name, version and site domain, and routes button clicks to
 * closing, offer lists, an app list or a home-screen shortcut. onCreate sets the layout before
 * showAppInfo runs, because the findViewById lookups in showAppInfo need the inflated views.
 * Buttons are hidden according to AdManager checks rather than disabled.
 */
package com.velnelio.dawdlermenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.ads.AdManager;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.jbx.AppConnect;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	private void showAppInfo() {		
		TextView textView = findViewById(R.id.about_app_name);
		textView.setText(this.getString(R.string.about_name_pre) + this.getString(R.string.app_name));
		
		textView = findViewById(R.id.about_app_version);
		textView.setText(this.getString(R.string.about_ver_pre) + AppUtils.getVersionName(this));
		
		textView = findViewById(R.id.about_app_site);
		textView.setText(this.getString(R.string.about_site_pre) + AdManager.getOfficialSiteDomain(this));
		
		// With ads off, only the two offer buttons are hidden; when isSamsung returns true all
		// four extra buttons go, so both checks can hide the offer buttons.
		if (!AdManager.isAdEnabled(this)) {
			View view = findViewById(R.id.about_btn_apps);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.about_btn_games);
			view.setVisibility(View.GONE);
		}
		if (AdManager.isSamsung(this)) {
			View view = findViewById(R.id.about_btn_apps);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.about_btn_games);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.about_btn_myapps);
			view.setVisibility(View.GONE);
			view = findViewById(R.id.about_btn_shortcut);
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_btn_back:
			this.finish();
			break;
		case R.id.about_btn_apps:
			AppConnect.getInstance(this).showAppOffers(this);
			break;
		case R.id.about_btn_games:
			AppConnect.getInstance(this).showGameOffers(this);
			break;
		case R.id.about_btn_myapps:
			// The AppConnect list is used only when isFeatureA1Enabled is false and a network is
			// available; otherwise the local MyAppsActivity list opens, which also covers the
			// offline case.
			if (!AdManager.isFeatureA1Enabled(this) && AppUtils.isNetworkAvailable(this)) {
				AppConnect.getInstance(this).showMore(this);
			} else {
				this.startActivity(new Intent(this, MyAppsActivity.class));
			}
			break;
		case R.id.about_btn_shortcut:
			AppUtils.createShortcut(this, MainActivity.class, this.getString(R.string.app_name), R.drawable.ic_launcher);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		showAppInfo();
	}
}
