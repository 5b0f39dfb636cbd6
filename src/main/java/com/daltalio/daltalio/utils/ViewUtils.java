/*
 * Small static helpers for groups of views: a press-fade touch listener shared by every view it is
 * attached to, marquee enabling, bulk enable, clickable and visibility setters, and button
 * enabling that also dims the button.
 */
package com.daltalio.daltalio.utils;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ViewUtils
{
    /**
     * Dims a view to 60% opacity on press and restores full opacity on release or cancel.
     * Returning false leaves the event unconsumed, so the view's normal click handling still runs.
     * One stateless instance is shared by all views.
     */
    public static View.OnTouchListener tl_animation = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    view.setAlpha(1);
                    break;
            }
            return false;
        }
    };

    /**
     * Besides attaching the fade, this removes the state list animator on API 21 and later, which
     * drops the default press elevation animation. Older versions have no such animator.
     */
    public static void setTouchAnimation(View... views){
        for (View view : views) {
            view.setOnTouchListener(tl_animation);

            // Disable elevation at all
            if (Build.VERSION.SDK_INT >= 21) {
                view.setStateListAnimator(null);
            }
        }
    }

    /**
     * A TextView marquee scrolls only while the view is selected, hence the focusable and selected
     * flags.
     */
    public static void enableViewsForMarquee(View... views){
        for (View view : views) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setSelected(true);
        }
    }

    public static void setViewsEnabled(View[] views, boolean enabled){
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    public static void setViewsClickable(View[] views, boolean enabled){
        for (View view : views) {
            view.setClickable(enabled);
        }
    }

    public static void hideViews(View[] views){
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showViews(View[] views){
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A disabled Button fades to 0.2 alpha, while the View overload below uses 0.6. Which one runs
     * depends on the compile-time type of the argument.
     */
    public static void setButtonEnabled(Button button, boolean state){
        button.setEnabled(state);
        button.setClickable(state);
        if(state){
            button.setAlpha(1f);
        }
        else{
            button.setAlpha(0.2f);
        }
    }

    public static void setButtonEnabled(View button, boolean state){
        button.setEnabled(state);
        button.setClickable(state);
        if(state){
            button.setAlpha(1f);
        }
        else{
            button.setAlpha(0.6f);
        }
    }
}
