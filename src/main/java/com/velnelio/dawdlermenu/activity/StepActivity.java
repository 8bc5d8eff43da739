/*
 * Shows one step that MainActivity passed as a Serializable extra. Its title is set here, and
 * StepPanel.populate renders its content. loadStep runs before bindViews; a missing extra becomes
 * an empty StepPanel, so bindViews has a step to work with.
 */
package com.velnelio.dawdlermenu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.ads.StepPanel;

public class StepActivity extends Activity implements View.OnClickListener {
	
	private TextView titleView = null;
	private LinearLayout contentLayout = null;
	
	private StepPanel step = null;
	
	private void bindViews() {
		this.titleView = findViewById(R.id.step_text_title);
		this.contentLayout = findViewById(R.id.step_linear_layout);
		
		if (this.step != null) {
			if (this.step.level != -1) {
				// level is passed to setText as a string resource id; -1 means no title, which
				// leaves the layout's own text in place.
				this.titleView.setText(this.step.level);
			}
			
			StepPanel.populate(this, this.contentLayout, this.step);
		}
	}
	
	private void loadStep() {
		this.step = (StepPanel) getIntent().getSerializableExtra("stepactivity.data");
		if (this.step == null) {
			this.step = new StepPanel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.step_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.step);
		
		this.loadStep();
		this.bindViews();
	}
}
