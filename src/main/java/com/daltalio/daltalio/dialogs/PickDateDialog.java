/*
 * Extends the material date picker with an "Any Day" button that closes the picker without
 * choosing a date. onCreateView lets the base class build its view, then replaces the first button
 * in its button row with the new one. A click vibrates, cancels the dialog and, if a
 * DateAnyListener is set, notifies it. A failure while changing the layout is logged and the
 * unmodified picker is shown. Instances come from newInstance, which sets the initial date and the
 * date-set callback.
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

public class PickDateDialog extends DatePickerDialog {

    private DateAnyListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.done_background);
            // findViewById returns null when the layout lacks this id; throwing routes that case
            // into the logged catch below.
            if (buttonsLayout == null) {
                throw new Exception("buttons layout is null");
            }
            addDateAnyButton(buttonsLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setDateAnyListener may be called even
                    // after the view is built.
                    if (mListener != null) {
                        mListener.onDateAnyClick();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("PickDateDialog", "failed to bind buttons layout: " + ex.getLocalizedMessage());
        }

        return view;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public PickDateDialog setDateAnyListener(@Nullable DateAnyListener listener) {
        mListener = listener;
        return this;
    }

    public static PickDateDialog newInstance(OnDateSetListener callback, int year, int month, int dayOfMonth) {
        PickDateDialog ret = new PickDateDialog();
        // The picker is built with the no-argument constructor, so its date and callback must be
        // set through initialize before it is shown.
        ret.initialize(callback, year, month, dayOfMonth);
        return ret;
    }

    private void addDateAnyButton(@NonNull LinearLayout buttonsLayout, final View.OnClickListener onClickListener) {
        try {
            Button dateAnyButton = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_timepicker_button_time_any, null);
            dateAnyButton.setText("Any Day");

            dateAnyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryVibrate();
                    // cancel, not dismiss, so the dialog's cancel callbacks fire; without a dialog
                    // nothing happens, not even the listener call.
                    if (getDialog() != null) {
                        getDialog().cancel();
                        if (onClickListener != null) {
                            // null is passed because the forwarding listener in onCreateView
                            // ignores its view argument.
                            onClickListener.onClick(null);
                        }
                    }
                }
            });

            dateAnyButton.setTypeface(TypefaceHelper.get(getActivity(), "Roboto-Medium"));
            dateAnyButton.setTextColor(getAccentColor());

            // The button takes the place of the row's first child; if the row is empty,
            // removeViewAt throws and the catch leaves the row unchanged.
            buttonsLayout.removeViewAt(0);
            buttonsLayout.addView(dateAnyButton, 0);

        } catch (Exception ex) {
            Log.e("PickDateDialog", "failed to add time any button: " + ex.getLocalizedMessage());
        }
    }

    public interface DateAnyListener {
        void onDateAnyClick();
    }
}
