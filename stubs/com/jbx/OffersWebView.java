/*
 * Stand-in for the ad SDK's page activity OffersWebView (com.jbx): it loads no web page and shows
 * only the name of the page that AppConnect asked for.
 */
package com.jbx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OffersWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText(getIntent().getStringExtra(AppConnect.EXTRA_PAGE));
        setContentView(page);
    }
}
