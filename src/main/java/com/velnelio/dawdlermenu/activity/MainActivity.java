/*
 * Runs the main screen: a grid of steps parsed from a string resource, and a sliding panel that
 * holds a menu list and extra buttons. onCreate sets up AppConnect and AdManager, starts
 * DawdlerService when a pop is due, and then loads steps before setupViews, because the grid
 * adapter is built from the parsed list. Each resume posts this activity as a Runnable to run two
 * seconds later, and each pause cancels it. run opens PopActivity only when setPopPending(true)
 * was called first. Grid taps open StepActivity with a step's details, and menu taps are matched
 * by their label text.
 */
package com.velnelio.dawdlermenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.velnelio.dawdlermenu.MyApplication;
import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.adapter.GridAdapter;
import com.velnelio.dawdlermenu.adapter.SliderAdapter;
import com.velnelio.dawdlermenu.ads.AdManager;
import com.velnelio.dawdlermenu.ads.AdSlot;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.ads.StepPanel;
import com.velnelio.dawdlermenu.component.SlideListener;
import com.velnelio.dawdlermenu.component.SliderLayout;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.velnelio.dawdlermenu.sevices.DawdlerService;
import com.jbx.AppConnect;
import com.jbx.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SlideListener, Runnable {
	/**
	 * AdSlot entries from loadSteps; the grid adapter and onItemClick both index into this list by
	 * position.
	 */
	List steps = null;
	GridView gridView = null;

	SliderLayout sliderLayout = null;
	ListView sliderListView = null;
	SliderAdapter sliderAdapter = null;
	/**
	 * Menu labels in display order. onItemClick compares the clicked label with the string
	 * resources, so this list must hold exactly the texts it shows.
	 */
	ArrayList sliderItems = null;
	
	Handler handler = null;
	/**
	 * Static so it can be set without a reference to this activity; run is the only place that
	 * reads it.
	 */
	static boolean popPending = false;
	
	private void loadSteps() {
		this.steps = AdSlot.parseItems(this, this.getString(R.string.main_steps));
	}
	
	private void setupViews() {
		GridAdapter adapter = new GridAdapter(this, this.steps);
		this.gridView = findViewById(R.id.main_gridview);
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(this);
		
		this.sliderLayout = findViewById(R.id.main_slider_layout);
		this.sliderLayout.setSlideListener(this);
		
		// The capacity of 6 matches the longest list; when isSamsung returns true the share entry
		// is left out, giving five items.
		this.sliderItems = new ArrayList(6);
		sliderItems.add(this.getString(R.string.slider_site));
		if (!AdManager.isSamsung(this)) {
			sliderItems.add(this.getString(R.string.slider_share));
		}
		sliderItems.add(this.getString(R.string.slider_feedback));
		sliderItems.add(this.getString(R.string.slider_update));
		sliderItems.add(this.getString(R.string.slider_about));
		sliderItems.add(this.getString(R.string.slider_exit));
		
		this.sliderListView = findViewById(R.id.slider_list_view);
		this.sliderAdapter = new SliderAdapter(this, this.sliderItems);
		this.sliderListView.setAdapter(this.sliderAdapter);
		this.sliderListView.setOnItemClickListener(this);
		
		View v = findViewById(R.id.slider_grid_ads);
		if (!AdManager.isAdEnabled(this)) {
			v.setVisibility(View.GONE);
		}
		if (AdManager.isSamsung(this)) {
			v = findViewById(R.id.slider_grid_myapps);
			v.setVisibility(View.GONE);
		}
		if (AdManager.isMeizu(this)) {			
			v = findViewById(R.id.main_btn_home);
			v.setVisibility(View.GONE);
	    }
	}
	
	public static void setPopPending(boolean pending) {
		popPending = pending;
	}

	@Override
	public void onOpenChanged(boolean isOpen) {
		if (isOpen) {
			this.gridView.setEnabled(false);
		} else {
			this.gridView.setEnabled(true);
		}
	}

	@Override
	public boolean shouldHandleTouch(MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_switch:
			if (this.sliderLayout.isOpenState()) {
				this.sliderLayout.close();			
			} else {
				this.sliderLayout.open();
			}	
			break;
		case R.id.main_btn_home:
			AppUtils.openUrl(this, AdManager.getOfficialSiteUrl(this));
			break;
		case R.id.slider_grid_apps:
			AppConnect.getInstance(this).showAppOffers(this);
			break;
		case R.id.slider_grid_games:
			AppConnect.getInstance(this).showGameOffers(this);
			break;
		case R.id.slider_grid_myapps:
			if (!AdManager.isFeatureA1Enabled(this) && AppUtils.isNetworkAvailable(this)) {
				AppConnect.getInstance(this).showMore(this);
			} else {
				this.startActivity(new Intent(this, MyAppsActivity.class));
			}
			break;
		case R.id.slider_grid_shortcut:
			AppUtils.createShortcut(this, MainActivity.class, this.getString(R.string.app_name), R.drawable.ic_launcher);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		MyApplication.setActivityStarted(true);
		
		AppLog.enableLogging(false);
		// The three-argument getInstance is called before any getInstance(this) here.
		// setAdViewClassName receives SpcActivity's full name as a string, so that string must
		// change if the class moves.
		AppConnect.getInstance(AdManager.getAppId(this), AdManager.getAppPid(this), this);
        AppConnect.getInstance(this).setAdViewClassName("com.velnelio.dawdlermenu.activity.SpcActivity");
		
        AdManager.init(this);
        
        // The service is started only when a pop is due, that is when shouldSkipPop returns false.
        if (!DawdlerService.shouldSkipPop(this)) {
        	this.startService(new Intent(this, DawdlerService.class));
        }
        
		this.loadSteps();
		this.setupViews();
		
		// The handler is created last in onCreate; onResume still checks it for null before
		// posting.
		handler = new Handler();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivityStarted(false);
		if (AppConnect.getInstance(this) != null) {
			AppConnect.getInstance(this).finalize();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (parent == this.gridView) {
			// The position is checked against the list bounds before get, so an out-of-range
			// position is ignored.
			if (this.steps != null && position < this.steps.size() && position >= 0) {
				// Details are loaded at click time and passed as a Serializable extra under
				// "stepactivity.data", the key that StepActivity reads.
				StepPanel p = AdSlot.loadDetails(this, (AdSlot)this.steps.get(position));
				Intent intent = new Intent(this, StepActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("stepactivity.data", p);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
		} else if (parent == this.sliderListView) {
			if (this.sliderItems != null && position < this.sliderItems.size() && position >= 0) {
				String item = (String) this.sliderItems.get(position);
				// Branches are picked by comparing the label text with each resource string in
				// turn, so the first equal string wins.
				if (item.compareTo(this.getString(R.string.slider_site)) == 0) {
					AppUtils.openUrl(this, AdManager.getOfficialSiteUrl(this));
				} else if (item.compareTo(this.getString(R.string.slider_share)) == 0) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
					intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.slider_share_content));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intent);
				} else if (item.compareTo(this.getString(R.string.slider_feedback)) == 0) {
					AppConnect.getInstance(this).showFeedback();
				} else if (item.compareTo(this.getString(R.string.slider_update)) == 0) {
					AppConnect.getInstance(this).checkUpdate(this);
				} else if (item.compareTo(this.getString(R.string.slider_about)) == 0) {
					this.startActivity(new Intent(this, AboutActivity.class));
				} else if (item.compareTo(this.getString(R.string.slider_exit)) == 0) {
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back and menu are consumed by returning true; all other keys go to the superclass.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From the closed state, the first back press opens the panel and shows a prompt, and
			// a second press while it is open finishes the activity.
			if (this.sliderLayout.isOpenState()) {			
				this.finish();
			} else {
				this.sliderLayout.open();
				Toast.makeText(this, R.string.main_exist_prompt, Toast.LENGTH_SHORT).show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (this.sliderLayout.isOpenState()) {
				this.sliderLayout.close();
			} else {
				this.sliderLayout.open();
			}
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.removeCallbacks(this);				
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (handler != null) {
			// run checks popPending 2000 ms after each resume; onPause removes the callback, so a
			// pending check does not fire while the screen is in the background.
			handler.postDelayed(this, 2000);				
		}
		
		super.onResume();
	}

	@Override
	public void run() {
		if (MainActivity.popPending) {
			MainActivity.popPending = false;
			// Today's date is stored under "c2" before PopActivity starts, and popPending is
			// cleared first so one request opens at most one pop.
			Prefs.putString(this, "c2", AppUtils.getTodayDate());
			this.startActivity(new Intent(this, PopActivity.class));
		}
	}
}
