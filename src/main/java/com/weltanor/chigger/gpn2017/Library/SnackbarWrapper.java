/*
 * Shows a Snackbar from any context by giving it its own overlay window. make fixes the text and
 * duration, setAction optionally adds a button, and show adds a CoordinatorLayout window at the
 * bottom and shows the Snackbar in it. The window is removed when the Snackbar is dismissed,
 * whatever the cause.
 */
package com.weltanor.chigger.gpn2017.Library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.weltanor.chigger.gpn2017.R;

/**
 * Shows a Snackbar from a context without an activity window, such as a service: the Snackbar
 * lives in its own overlay window, which is removed again when the Snackbar is dismissed.
 */
public class SnackbarWrapper {

    private final Context context;
    private final CharSequence text;
    private final int duration;
    private CharSequence actionText;
    private View.OnClickListener actionListener;

    private SnackbarWrapper(Context context, CharSequence text, int duration) {
        // The design library needs an AppCompat theme.
        this.context = new ContextThemeWrapper(context, R.style.AppTheme);
        this.text = text;
        this.duration = duration;
    }

    public static SnackbarWrapper make(Context context, CharSequence text, int duration) {
        return new SnackbarWrapper(context, text, duration);
    }

    /**
     * Without this call the action text and listener stay null. The design library's Snackbar then
     * shows no action button.
     */
    public SnackbarWrapper setAction(CharSequence text, View.OnClickListener listener) {
        actionText = text;
        actionListener = listener;
        return this;
    }

    public void show() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final CoordinatorLayout layout = new CoordinatorLayout(context);
        // The window spans the full width but only its content's height. It takes no focus and
        // lets touches outside it reach the windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        // The window is attached first so that the CoordinatorLayout can serve as the Snackbar's
        // parent.
        windowManager.addView(layout, params);

        Snackbar.make(layout, text, duration)
                .setAction(actionText, actionListener)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // This runs on every dismissal, whether timeout, swipe or action click, so
                        // each shown Snackbar removes its own window.
                        windowManager.removeView(layout);
                    }
                })
                .show();
    }
}
