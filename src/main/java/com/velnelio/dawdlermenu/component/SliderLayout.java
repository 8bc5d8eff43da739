package com.velnelio.dawdlermenu.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal slide container with at most two children. Child 0 is a menu laid out left of the
 * visible area, and child 1 (or the only child) is the content. Opening scrolls to -menuWidth,
 * which brings the menu into view; closed is scroll 0.
 */
public class SliderLayout extends ViewGroup {
    private int menuWidth;
    private int fallbackWidth;

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Pixel values are dp times density, rounded. At density 2.0, menuWidth is 360 px,
     * fallbackWidth is 20 px and the fling limits are 2000 and 300.
     */
    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        
        final float density = getResources().getDisplayMetrics().density;
        final float MAX_VELOCITY = 1000;
        maxFlingVelocity = (int) (MAX_VELOCITY * density + 0.5f);
        
        final float MIN_VELOCITY = 150;
        minFlingVelocity = (int) (MIN_VELOCITY * density + 0.5f);
        
        menuWidth = (int) (180 * density + 0.5f);
        fallbackWidth = (int) (10 * density + 0.5f);
    }
    
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int touchState = 0;
    private float lastTouchX;
    private float lastTouchY;
    private Scroller scroller;
    
    private boolean interceptPending = false;
    
    private View contentView = null;
    private boolean isOpen = false;
    private int targetScrollX = 0;
    
    
    /**
     * The listener is told on every call, even when the state does not change.
     */
    private void setOpenState(boolean isOpen) {
        this.isOpen = isOpen;
        
        if (isOpen) {
            targetScrollX = getMinScrollX();
        } else {
            targetScrollX = 0;
        }
        
        if (listener != null) {
            listener.onOpenChanged(isOpen);
        }
    }
    
    private int getMaxScrollX() {
        return 0;
    }

    private int getMinScrollX() {
        return 0 - menuWidth;
    }
    
    /**
     * Does nothing while sliding is disabled; close() has no such check.
     */
    public void open() {
        if (enabled) {
            int dx = getMinScrollX() - getScrollX();
            animateScrollBy(dx);
            setOpenState(true);
        }
    }
    
    /**
     * The duration in ms equals the distance, so a 360 px scroll takes 360 ms. A zero distance
     * starts nothing.
     */
    void animateScrollBy(int dx) {
        if (dx != 0) {
            final int sx = getScrollX();
            final int sy = 0;
            final int duration = Math.abs(dx);
            scroller.startScroll(sx, sy, dx, 0, duration);
            invalidate();
        }
    }
    
    private SlideListener listener = null;
    
    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }
    
    public void close() {
        int dx = getScrollX() * -1;
        animateScrollBy(dx);
        setOpenState(false);
    }
    
    public boolean isOpenState() {
        return isOpen;
    }
    
    //whether sliding is allowed
    private boolean enabled = true;
    
    /**
     * Moves one frame per draw and requests another frame until the scroller reports it is
     * finished.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            scrollTo(x, y);
            postInvalidate();
        }
    }
    
    /**
     * Returning true takes the gesture from the children once a slide has begun. The listener can
     * refuse interception for any event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null && !listener.shouldHandleTouch(ev)) {
            return false;
        }
        
        boolean ret = false;
        int action = ev.getAction();
        
        if (action == MotionEvent.ACTION_MOVE
                && touchState != TouchState.TOUCH_OFF) {
            ret = true;
        } else {
            float x = ev.getX();
            float y = ev.getY();
            
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = x;
                    lastTouchY = y;
                    // A touch that lands while an animation runs is taken at once, so the user can
                    // catch the moving layout.
                    touchState = scroller.isFinished()
                            ? TouchState.TOUCH_OFF : TouchState.TOUCH_ON;
                    break;
                }
                
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    touchState = TouchState.TOUCH_OFF;
                    break;
                }
                
                case MotionEvent.ACTION_MOVE: {
                    int deltaX = (int) Math.abs(lastTouchX - x);
                    
                    if (deltaX > touchSlop) {
                        //mostly horizontal movement starts the slide
                        if (Math.abs(lastTouchY - y) / Math.abs(lastTouchX - x) < 1.0f) {
                            touchState = TouchState.TOUCH_ON;
                        }
                    }
                    break;
                }
            }
            
            if (touchState != TouchState.TOUCH_OFF) {
                ret = true;
            }
        }
        
        return ret;
    }
    
    /**
     * The content goes at the left edge with its measured size. The menu ends at that edge, so it
     * shows only while scrollX is negative.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count > 0) {
            if (contentView != null) {
                int w = contentView.getMeasuredWidth();
                int h = contentView.getMeasuredHeight();
                contentView.layout(l, t, l + w, t + h);
            }
            
            if (count > 1) {
                //the menu child is placed left of the visible area
                View child = getChildAt(0);
                LayoutParams param = child.getLayoutParams();
                int w = (param.width == LayoutParams.FILL_PARENT)
                        ? fallbackWidth : param.width;
                int h = child.getMeasuredHeight();
                child.layout(l - w, t, l, t + h);
            }
        }
    }

    /**
     * Both dimensions must be EXACTLY. Children receive the parent's specs unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(
                "SliderLayout only can run at EXACTLY mode!");
        }
        
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(
                "SliderLayout only can run at EXACTLY mode!");
        }
        
        int count = getChildCount();
        
        //only the first two children are kept
        for (int i = count - 1; i >= 2; i--) {
            removeViewAt(i);
        }
        
        int keptCount = getChildCount();
        if (keptCount > 0) {
            if (keptCount > 1) {
                contentView = getChildAt(1);
                
                View child = getChildAt(0);
                child.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                contentView = getChildAt(0);
            }
            
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        
        // Reapplies targetScrollX, which the drag updates on every move.
        scrollTo(targetScrollX, 0);
    }

    
    /**
     * After a finished slide sets interceptPending, and until the next ACTION_DOWN, touches
     * outside the content view are refused. x gets scrollX added because the hit rect ignores
     * scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        int scrollX = getScrollX();
        if (contentView != null && touchState != TouchState.TOUCH_ON
                && interceptPending) {
            Rect rc = new Rect();
            contentView.getHitRect(rc);
            
            int x = (int) event.getX() + scrollX;
            int y = (int) event.getY();
            if (!rc.contains(x, y)) {
                return ret;
            }
        }
        
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        
        velocityTracker.addMovement(event);
        
        ret = true;
        int action = event.getAction();
        
        float x = event.getX();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                
                ret = true;
                this.interceptPending = false;
                
                lastTouchX = x;
                break;
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (enabled) {
                    ret = true;
                    VelocityTracker tracker = velocityTracker;
                    tracker.computeCurrentVelocity(maxFlingVelocity);
                    
                    // A negative scrollX means the menu is partly shown. A fast fling to the right
                    // opens and a fast fling to the left closes. Otherwise the layout snaps to the
                    // nearer end: with menuWidth 360, scrollX -170 closes and -190 opens.
                    if (scrollX < 0) {
                        int vx = (int) tracker.getXVelocity();
                        
                        if (vx > minFlingVelocity) {
                            int dx = getMinScrollX() - scrollX;
                            animateScrollBy(dx);
                            setOpenState(true);
                        } else if (vx < -minFlingVelocity) {
                            int dx = 0 - scrollX;
                            animateScrollBy(dx);
                            setOpenState(false);
                        } else {
                            if (scrollX >= getMinScrollX() / 2) {
                                int dx = 0 - scrollX;
                                animateScrollBy(dx);
                                setOpenState(false);
                            } else {
                                int dx = getMinScrollX() - scrollX;
                                animateScrollBy(dx);
                                setOpenState(true);
                            }
                        }
                    } else {
                        if (scrollX > 0) {
                            animateScrollBy(0 - scrollX);
                        }
                        
                        setOpenState(false);
                    }
                    
                    // The tracker is released after each gesture; the next event obtains a new
                    // one.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    
                    touchState = TouchState.TOUCH_OFF;
                    this.interceptPending = true;
                }
                
                break;
            }
            
            case MotionEvent.ACTION_MOVE:
                if (enabled) {
                    ret = true;
                    
                    // Moving the finger right gives a negative deltaX, which moves scrollX toward
                    // -menuWidth.
                    int deltaX = (int) (lastTouchX - x);
                    int startScrollX = getScrollX();
                    
                    int dx = 0;
                    
                    // Clamps the scroll to [-menuWidth, 0]. lastTouchX moves only by the distance
                    // actually scrolled. Example: from -340 with a finger move of 50 px right, the
                    // layout scrolls 20 and lastTouchX advances 20, so the extra 30 px must be
                    // undone before the layout moves back.
                    if (startScrollX + deltaX < getMinScrollX()) {
                        dx = getMinScrollX() - startScrollX;
                        lastTouchX -= dx;
                    } else if (startScrollX + deltaX > getMaxScrollX()) {
                        dx = getMaxScrollX() - startScrollX;
                        lastTouchX -= dx;
                    } else {
                        dx = deltaX;
                        lastTouchX = x;
                    }
                    
                    if (dx != 0) {
                        scrollBy(dx, 0);
                    }
                    
                    // Keeps targetScrollX at the dragged position, so a relayout during the
                    // gesture does not jump.
                    targetScrollX = getScrollX();
                }
                
                break;
            }
        
        return ret;
    }
}

/**
 * Values of touchState. OFF means no slide is in progress; ON means this layout owns the gesture.
 */
class TouchState {
    public static final int TOUCH_OFF = 0;
    public static final int TOUCH_ON = 1;
}
