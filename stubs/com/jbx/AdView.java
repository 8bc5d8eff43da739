/*
 * Stand-in for the ad SDK's banner AdView (com.jbx): no ad is fetched; DisplayAd puts a plain
 * label in the slot so that the slot shows.
 */
package com.jbx;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
    private final Context context;
    private final LinearLayout layout;

    public AdView(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public void DisplayAd() {
        TextView label = new TextView(context);
        label.setText("AD");
        layout.addView(label);
    }
}
