/*
 * Keeps a single full-screen overlay with a message over the current activity while work is in
 * progress, counted so that nested show and hide calls balance. show raises the counter and posts
 * show_pr, which builds the overlay on the activity taken from SharedFunctions. hide lowers the
 * counter and, at zero, posts hide_pr to remove the overlay. While hideBeforeSwitchingIfNeed has
 * set switching, both only update state, and showAfterSwitchingIfNeed then draws or removes the
 * overlay on the new activity. Every view change is posted to the main looper.
 */
package su.lanleto.maxgroup.merchandiser2.activities.progress;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;

public class CommonProgress {

    /**
     * True while counter is above zero; the posted runnables check it again because it can change
     * between posting and running.
     */
    private static boolean showingProgress = false;
    private static boolean switching = false;
    /**
     * Number of show calls not yet matched by hide; it is never left below zero.
     */
    private static int counter = 0;
    private static Activity mActivity;
    private static LinearLayout linearLayout;
    private static ViewGroup contentView;
    /**
     * Kept between calls, so a plain show() reuses the last text passed to show(String).
     */
    private static String mMessage = "Идет обработка";

    public static boolean lockScreen(){
        return showingProgress;
    }

    public static boolean statusIsShowing() {
        return showingProgress;
    }

    /**
     * Drops every pending show, so a single call removes the overlay whatever the nesting depth.
     */
    public static void hideAll() {
        counter = 0;
        hide();
    }

    public static void hide() {
        // Extra hides clamp at zero. Example: show, show, hide leaves 1 and the overlay stays; a
        // second hide reaches 0 and removes it.
        counter--;
        if (counter < 0) {
            counter = 0;
        }
        if (counter <= 0) {
            showingProgress = false;
            if (!switching) {
                hide_pr();
            }
        }
    }

    /**
     * Only sets the flag; the overlay on the old activity is left alone until
     * showAfterSwitchingIfNeed runs.
     */
    public static void hideBeforeSwitchingIfNeed() {
        switching = true;
        if (!showingProgress) {
            return;
        }
    }

    public static void showAfterSwitchingIfNeed() {
        switching = false;
        if (!showingProgress) {
            hide_pr();
        } else {
            show_pr();
        }
    }

    /**
     * Synchronized on the class like show(), so increments of counter from both methods are
     * serialized.
     */
    public synchronized static void show(String mess) {
        mMessage = mess;
        show();
    }

    public synchronized static void show() {
        counter++;
        showingProgress = true;
        if (!switching) {
            show_pr();
        }
    }

    private static void hide_pr() {
        if (mActivity == null) {
            return;
        }
        // Posting to the activity's main looper runs the removal on the UI thread even when hide
        // is called from another thread.
        Handler mainHandler = new Handler(mActivity.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // A show that came after this hide keeps its activity and draws its overlay.
                if (showingProgress) {
                    return;
                }
                // Removal uses the container saved by show_pr, so it acts on the activity where
                // the overlay was drawn.
                if ((linearLayout != null) && (contentView != null)) {
                    contentView.removeView(linearLayout);
                }
                contentView = null;
                linearLayout = null;
                mActivity = null;
            }
        };
        mainHandler.post(myRunnable);
    }


    private static void show_pr() {
        mActivity = SharedFunctions.getActivity();
        // With no registered activity nothing is drawn, but counter and showingProgress stay
        // raised.
        if (mActivity == null) {
            return;
        }
        Handler mainHandler = new Handler(mActivity.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Any earlier overlay is removed first, so repeated show calls leave one overlay
                // instead of stacking them.
                if ((linearLayout != null) && (contentView != null)) {
                    contentView.removeView(linearLayout);
                }
                contentView = null;
                linearLayout = null;
                // A hide_pr posted before this runnable clears mActivity only if no show came
                // since; then no overlay is built.
                if (mActivity == null) {
                    return;
                }
                contentView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                linearLayout = new LinearLayout(mActivity);
                // A clickable full-screen layout consumes touches, so views beneath the overlay
                // receive none; the listener returns false so that handling still applies.
                linearLayout.setClickable(true);
                linearLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        return false;
                    }
                });

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                linearLayout.setBackgroundColor(0x55ff0000);

                TextView textView = new TextView(mActivity);
                textView.setText(mMessage);
                LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // Margins are in pixels.
                textviewParams.setMargins(0, 20, 0, 0);
                textView.setLayoutParams(textviewParams);
                textView.setTextSize(20);
                textView.setTypeface(null, Typeface.BOLD);
                linearLayout.addView(textView);
                // Added as the last child of android.R.id.content, so it is drawn above the
                // activity's own views.
                contentView.addView(linearLayout);
            }
        };
        mainHandler.post(myRunnable);
    }
}
