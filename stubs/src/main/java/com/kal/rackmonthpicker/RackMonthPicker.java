/*
 * Stand-in for RackMonthPicker of the rackmonthpicker library (com.kal.rackmonthpicker, not served by the
 * registry): a month and year picker shown as an android.app.AlertDialog with two NumberPickers. It opens on the
 * current month; the positive button hands the chosen month (1-12), the first and last day of that month, the
 * year and the month's label to the listener; the negative button hands the listener the picker's dialog.
 */
package com.kal.rackmonthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Each show() builds a fresh AlertDialog of two NumberPickers, months 1 to 12 and years 50 either
 * side of now, without wrap on the year wheel. OK reads both pickers and takes the month's last
 * day from a cleared Calendar set to its first day (February 2024 gives 29). In this stub the
 * stored month type is never read, so labels are always two digits.
 */
public class RackMonthPicker {

    public interface DateMonthDialogListener {
        void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel);
    }

    public interface OnCancelMonthDialogListener {
        void onCancel(AlertDialog dialog);
    }

    private static final int YEARS_AROUND = 50;

    private final Context context;
    private MonthType monthType = MonthType.NUMBER;
    private DateMonthDialogListener positiveListener;
    private OnCancelMonthDialogListener negativeListener;

    public RackMonthPicker(Context context) {
        this.context = context;
    }

    public RackMonthPicker setMonthType(MonthType monthType) {
        this.monthType = monthType;
        return this;
    }

    public RackMonthPicker setPositiveButton(DateMonthDialogListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public RackMonthPicker setNegativeButton(OnCancelMonthDialogListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);

        final String[] monthLabels = new String[12];
        for (int i = 0; i < 12; i++) {
            monthLabels[i] = monthLabel(i + 1);
        }

        final NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(monthLabels);
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(thisYear - YEARS_AROUND);
        yearPicker.setMaxValue(thisYear + YEARS_AROUND);
        yearPicker.setValue(thisYear);
        yearPicker.setWrapSelectorWheel(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int month = monthPicker.getValue();
                    int year = yearPicker.getValue();
                    Calendar chosen = Calendar.getInstance();
                    chosen.clear();
                    chosen.set(year, month - 1, 1);
                    int endDate = chosen.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (positiveListener != null) {
                        positiveListener.onDateMonth(month, 1, endDate, year, monthLabels[month - 1]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (negativeListener != null) {
                        negativeListener.onCancel((AlertDialog) dialog);
                    }
                })
                .show();
    }

    private String monthLabel(int month) {
        // MonthType.NUMBER, the only type: two digits.
        return String.format(Locale.US, "%02d", month);
    }
}
