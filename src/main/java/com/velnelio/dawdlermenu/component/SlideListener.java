package com.velnelio.dawdlermenu.component;

import android.view.MotionEvent;

/**
 * Callbacks from SliderLayout. If shouldHandleTouch returns false, the event stays with the
 * children.
 */
public interface SlideListener {
    public void onOpenChanged(boolean open);
    
    public boolean shouldHandleTouch(MotionEvent ev);
}
