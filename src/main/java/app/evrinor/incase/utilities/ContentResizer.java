/*
 * Resizes an activity's root content view to the visible part of the window, which shrinks when an
 * on-screen keyboard covers it. assistActivity hooks a global-layout listener onto the content
 * frame's first child. On each layout pass the visible height is compared with the last one seen.
 * When it changed, the child's layout height is set directly the first time and animated
 * afterwards.
 */
package app.evrinor.incase.utilities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ContentResizer {

    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;
    private ValueAnimator currentAnimator;
    private boolean isFirstLayout = true; // Tracks whether this is the first layout

    public static void assistActivity(Activity activity) {
        new ContentResizer(activity);
    }

    private ContentResizer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);

        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChildContent);

        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void resizeChildContent() {
        int usableHeightNow = getViewHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            int targetHeight;

            // Only a drop of more than a quarter of the root height counts as a keyboard. Root
            // 2000 and visible 1300 give a difference of 700 > 500, so the target is 1300; visible
            // 1900 gives a difference of 100, so the target stays 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                targetHeight = usableHeightSansKeyboard - heightDifference;
            } else {
                targetHeight = usableHeightSansKeyboard;
            }

            // Cancel previous animation if it's running
            if (currentAnimator != null) {
                // Stopping the old animator first keeps its update listener from writing stale
                // heights while the new one runs.
                currentAnimator.cancel();
            }

            if (isFirstLayout) {
                // No animation for the first layout
                frameLayoutParams.height = targetHeight;
                childOfContent.requestLayout();
                isFirstLayout = false; // Update the flag after the first layout
            } else {
                // Apply animation for subsequent layouts
                animateToHeight(targetHeight);
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private void animateToHeight(int targetHeight) {
        // Starting from the current layout height lets a cancelled animation continue from
        // wherever it stopped instead of jumping.
        currentAnimator = ValueAnimator.ofInt(frameLayoutParams.height, targetHeight);
        currentAnimator.setDuration(300); // duration of the animation in milliseconds
        currentAnimator.setInterpolator(new DecelerateInterpolator());
        currentAnimator.addUpdateListener(animation -> {
            frameLayoutParams.height = (int) animation.getAnimatedValue();
            childOfContent.requestLayout();
        });
        currentAnimator.start();
    }

    private int getViewHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
