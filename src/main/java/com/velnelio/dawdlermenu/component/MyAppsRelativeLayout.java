package com.velnelio.dawdlermenu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that keeps its children from showing the pressed state when the layout itself is
 * pressed.
 */
public class MyAppsRelativeLayout extends RelativeLayout {

    public MyAppsRelativeLayout(Context context) {
        super(context);
    }
    
    public MyAppsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    //don't pass the pressed state on to the children
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }
}
