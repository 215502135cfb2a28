/*
 * Lays an activity out edge to edge and keeps its content clear of the system bars.
 * applyEdgeToEdgeInsets does nothing below API level 35. From that level on, it installs an insets
 * listener on the content view that, on every insets dispatch, repaints a tagged status-bar
 * background view, sets light bar appearance and pads the content. applyStatusBarColor reuses the
 * view it finds by tag and builds a new one only when none exists, so repeated dispatches do not
 * stack views.
 */
package app.evrinor.incase.utilities.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.evrinor.incase.MessageActivity
import kotlin.math.max

object EdgeToEdgeUtil {

    const val STATUS_BAR_TAG = "status_bar"

    fun Activity.applyEdgeToEdgeInsets(
        statusBarDrawable: Drawable?
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false)

            val rootView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            ViewCompat.setOnApplyWindowInsetsListener(
                rootView,
            ) { v, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
                val ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                // The status bar's own top inset, without the cutout, sets the height of the
                // background view.
                val statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top

                if (statusBarDrawable != null) {
                    applyStatusBarColor(
                        window = window,
                        statusBarBackground = statusBarDrawable,
                        isDecor = true,
                        height = statusBarHeight
                    )
                }

                WindowCompat.getInsetsController(window, window.decorView).apply {
                    // Light appearance asks for dark status and navigation bar icons, which suit a
                    // light background.
                    isAppearanceLightStatusBars = true
                    isAppearanceLightNavigationBars = true
                }
                v.setPadding(
                    insets.left,
                    insets.top,
                    insets.right,
                    // if it is a message activity, the bottom padding is the keyboard height, or the
                    // navigation bar's while the keyboard is closed
                    if (this is MessageActivity) max(ime.bottom, insets.bottom) else max(insets.bottom, 0)
                )

                // The insets are returned unconsumed, so child views still receive them.
                windowInsets
            }
        }
    }

    /**
     * Applies a custom background to the status bar area.
     * If isDecor is true, it creates a view at the top of the DecorView.
     * If isDecor is false, it creates a view at the top of the content container.
     */
    fun applyStatusBarColor(
        window: Window,
        statusBarBackground: Drawable?,
        isDecor: Boolean,
        height: Int,
    ): View {
        val contentParent = if (isDecor) {
            window.decorView as ViewGroup
        } else {
            window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        }
        // Try to find an existing status bar view
        val existingView = contentParent.findViewWithTag<View>(STATUS_BAR_TAG)
        return if (existingView != null) {
            // Update background and height if the view already exists
            if (existingView.visibility == View.GONE) {
                existingView.visibility = View.VISIBLE
            }
            existingView.background = statusBarBackground
            existingView.layoutParams.height = height
            existingView
        } else {
            // Create and add the new status bar view
            val statusBarView = createStatusBarView(
                context = window.context,
                statusBarBackground = statusBarBackground,
                height = height
            )
            if (isDecor) {
                // Add 1st so it draws behind everything else
                contentParent.addView(statusBarView, 0)
            } else {
                // Append so it draws on top of the content
                contentParent.addView(statusBarView)
            }
            statusBarView
        }
    }

    /**
     * Width matches the parent and height is the given pixel value; with zero margins and no
     * gravity, a FrameLayout parent places the view at its top-left.
     */
    private fun createStatusBarView(
        context: Context,
        statusBarBackground: Drawable?,
        height: Int,
    ): View {
        val statusBarView = View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            ).also {
                it.topMargin = 0
                it.leftMargin = 0
                it.rightMargin = 0
            }
            background = statusBarBackground
            tag = STATUS_BAR_TAG
        }
        return statusBarView
    }
}
