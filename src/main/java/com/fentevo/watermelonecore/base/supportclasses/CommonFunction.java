package com.fentevo.watermelonecore.base.supportclasses;

import android.widget.Spinner;

import com.fentevo.watermelonecore.base.activities.UpdateInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CommonFunction {

    /**
     * How many days back a leave may start.
     */
    public static final int LEAVE_BACK_DAYS = 30;

    /**
     * Days from fromDate to toDate, both "dd-MMM-yyyy"; negative when toDate is earlier. Text that
     * cannot be parsed gives 0.
     */
    public static long getDateDifference(String fromDate, String toDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // Whole days, without daylight-saving hours.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return TimeUnit.MILLISECONDS.toDays(sdf.parse(toDate).getTime() - sdf.parse(fromDate).getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * True when fromDate lies more than LEAVE_BACK_DAYS days before today, too far back to apply
     * for.
     */
    public static boolean getFromDateDifference(String fromDate) {
        Calendar today = Calendar.getInstance();
        String todayText = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(today.getTime());
        return getDateDifference(fromDate, todayText) > LEAVE_BACK_DAYS;
    }

    public static int getIndex(Spinner spinner, String value) {
        return UpdateInfoActivity.getIndex(spinner, value);
    }
}
