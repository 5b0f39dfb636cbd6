/*
 * Extends the material time picker with a button that closes it without choosing a time.
 * onCreateView lets the base class build its view, then puts the new button in place of the first
 * child of its button row. A click vibrates, cancels the dialog and notifies an optional
 * TimeAnyListener. A failure while changing the layout is logged and the plain picker is used. Two
 * newInstance factories set the initial time, the 24-hour mode and the time-set callback; the
 * shorter one sets seconds to zero.
 */
package com.daltalio.daltalio.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltalio.daltalio.R;
import com.wdullaer.materialdatetimepicker.TypefaceHelper;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class PickTimeDialog extends TimePickerDialog {

    private TimeAnyListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.done_background);
            // A missing row is turned into an exception so the catch below logs it and the picker
            // is shown without the extra button.
            if (buttonsLayout == null) {
                throw new Exception("buttons layout is null");
            }
            addTimeAnyButton(buttonsLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after the view is built is still used.
                    if (mListener != null) {
                        mListener.onTimeAnyClick();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("PickTimeDialog", "failed to bind buttons layout: " + ex.getLocalizedMessage());
        }

        return view;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public PickTimeDialog setTimeAnyListener(@Nullable TimeAnyListener listener) {
        mListener = listener;
        return this;
    }

    public static PickTimeDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, int second, boolean is24HourMode) {
        PickTimeDialog ret = new PickTimeDialog();
        // The picker is built with the no-argument constructor, so initialize must set its time
        // and callback before it is shown.
        ret.initialize(callback, hourOfDay, minute, second, is24HourMode);
        return ret;
    }

    public static PickTimeDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        // Delegates with second 0; for example 14 and 30 start the picker at 14:30:00.
        return newInstance(callback, hourOfDay, minute, 0, is24HourMode);
    }

    private void addTimeAnyButton(@NonNull LinearLayout buttonsLayout, final View.OnClickListener onClickListener) {
        try {
            // The button's text comes from the inflated layout; nothing here sets it.
            Button timeAnyButton = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_timepicker_button_time_any, null);

            timeAnyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryVibrate();
                    // If the fragment has no dialog, the click does nothing and the listener is
                    // not called; cancel rather than dismiss runs the dialog's cancel callbacks.
                    if (getDialog() != null) {
                        getDialog().cancel();
                        if (onClickListener != null) {
                            onClickListener.onClick(null);
                        }
                    }
                }
            });

            timeAnyButton.setTypeface(TypefaceHelper.get(getActivity(), "Roboto-Medium"));
            timeAnyButton.setTextColor(getAccentColor());

            // If the row has no children, removeViewAt throws and the catch leaves the row
            // unchanged.
            buttonsLayout.removeViewAt(0);
            buttonsLayout.addView(timeAnyButton, 0);

        } catch (Exception ex) {
            Log.e("PickTimeDialog", "failed to add time any button: " + ex.getLocalizedMessage());
        }
    }

    public interface TimeAnyListener {
        void onTimeAnyClick();
    }
}
