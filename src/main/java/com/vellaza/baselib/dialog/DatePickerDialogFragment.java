/*
 * Opens a platform DatePickerDialog preset from the optional answer argument and passes the chosen
 * date to the hosting activity. The date is tagged with the fragment's target request code, so one
 * activity can tell several date fields apart.
 */
package com.vellaza.baselib.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that opens on the date in the "answer" argument (yyyy-MM-dd), or on today. The
 * picked date goes to the host activity, which implements OnDateSetListener.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String answer = getArguments() != null ? getArguments().getString("answer") : null;
        if (answer != null) {
            try {
                // Locale.US keeps the parse of this fixed numeric pattern independent of the
                // device language.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(answer));
            } catch (ParseException e) {
                // Text that is not a date leaves the picker on today.
            }
        }
        // Calendar.MONTH is already 0-based, as the dialog expects, so it is passed without
        // adjustment.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * monthOfYear is 0-based, as with Calendar.MONTH.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        ((OnDateSetListener) getActivity()).onDateSet(year, monthOfYear, dayOfMonth, getTargetRequestCode());
    }

    /**
     * The hosting activity must implement this, since onDateSet casts getActivity() to it without
     * a check. requestCode is getTargetRequestCode(), which is 0 when no target was set.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth, int requestCode);
    }
}
