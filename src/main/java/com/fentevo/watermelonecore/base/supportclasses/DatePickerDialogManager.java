package com.fentevo.watermelonecore.base.supportclasses;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date into a field as "dd-MMM-yyyy" with English month names, the format every reader
 * parses.
 */
public class DatePickerDialogManager {

    private Context context;

    public DatePickerDialogManager(Context context) {
        this.context = context;
    }

    public void showDatePickerDialog(EditText target) {
        showDatePickerDialog(target, null);
    }

    /**
     * After a pick, focus moves on to next when it is given.
     */
    public void showDatePickerDialog(final EditText target, final View next) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                target.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(picked.getTime()));
                if (next != null) {
                    next.requestFocus();
                }
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
