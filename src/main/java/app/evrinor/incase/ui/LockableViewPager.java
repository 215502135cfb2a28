/*
 * A ViewPager whose swiping can be switched off, so pages change only from code.
 */
package app.evrinor.incase.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    /**
     * False by default, so the pager swipes until setSwipeLocked(true) is called.
     */
    private boolean swipeLocked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches are reported as unhandled and the pager does not scroll.
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The lock is checked here too; otherwise a swipe that starts on a child page could still
        // be taken over by the pager.
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }
}
