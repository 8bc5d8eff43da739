/*
 * OffersWebView subclass with no added behavior; MainActivity registers its full class name with
 * AppConnect.
 */
package com.velnelio.dawdlermenu.activity;

import android.os.Bundle;

import com.jbx.OffersWebView;

public class SpcActivity extends OffersWebView {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
