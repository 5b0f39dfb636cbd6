package com.daltalio.daltalio.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes. It watches the root view's height on
 * every layout: the window shrinks the root for the keyboard, so the keyboard counts as open while
 * the root is more than a quarter of the display height shorter than the display. The listener
 * hears only changes.
 */
public class KeyboardHelper {

    public interface KeyboardListener {
        void OnKeyboardOpened();

        void OnKeyboardClosed();
    }

    private boolean mKeyboardOpen = false;

    public KeyboardHelper(final View rootView, final int displayHeight, final KeyboardListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean open = displayHeight - rootView.getHeight() > displayHeight / 4;
                if (open != mKeyboardOpen) {
                    mKeyboardOpen = open;
                    if (open) {
                        listener.OnKeyboardOpened();
                    } else {
                        listener.OnKeyboardClosed();
                    }
                }
            }
        });
    }

    public static void hideKeyboard(Context context, View view) {
        Utils.hideSoftKeyboard(context, view);
    }
}
