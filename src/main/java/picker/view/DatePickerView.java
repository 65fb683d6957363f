/*
 * Adds one NumberPicker per calendar field, from year to second in FIELDS order, and keeps a
 * Calendar that starts at the current time in step with them. A wheel change writes its value,
 * less the wheel offset, into that Calendar and sends its time to the change listener. Submit
 * writes every wheel back the same way and passes the time to the select listener. Year and month
 * changes go through syncDayWheel so the day wheel fits the new month.
 */
package picker.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;

import picker.listener.OnDateChangeListener;
import picker.listener.OnDateSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Wheels for year, month, day, hour, minute and second; the shown fields pick which appear.
 */
public class DatePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar calendar = Calendar.getInstance();
    private final OnDateSelectListener selectListener;
    private final OnDateChangeListener changeListener;

    public DatePickerView(Context context, OnDateSelectListener selectListener, OnDateChangeListener changeListener,
                          boolean[] shownFields, boolean cyclic, View.OnClickListener cancelListener, int contentGravity,
                          int cancelColor, int submitColor, int titleColor, int centerTextColor) {
        super(context);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        wheels.setGravity(contentGravity);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = FIELDS[i];
            final int shift = wheelOffset(field);
            NumberPicker picker = new NumberPicker(context);
            // Year is fixed at 1900..2100. The other ranges come from the starting calendar plus
            // the offset, so month runs 1..12 and day runs 1 to the length of the current month.
            picker.setMinValue(field == Calendar.YEAR ? 1900 : calendar.getActualMinimum(field) + shift);
            picker.setMaxValue(field == Calendar.YEAR ? 2100 : calendar.getActualMaximum(field) + shift);
            picker.setValue(calendar.get(field) + shift);
            picker.setWrapSelectorWheel(cyclic);
            // NumberPicker.setTextColor exists only from API 29, and a colour of 0 leaves the
            // default.
            if (Build.VERSION.SDK_INT >= 29 && centerTextColor != 0) {
                picker.setTextColor(centerTextColor);
            }
            picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                // The day is set to 1 before the year or month so that a day such as 31 cannot
                // roll the calendar into the next month. From Jan 31, choosing month 2 sets Feb 1
                // first, then syncDayWheel caps the day wheel at 28 or 29.
                if (field == Calendar.YEAR || field == Calendar.MONTH) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(field, newVal - shift);
                    syncDayWheel();
                } else {
                    calendar.set(field, newVal - shift);
                }
                if (this.changeListener != null) {
                    this.changeListener.onDateChanged(calendar.getTime());
                }
            });
            // Index i follows FIELDS, so shownFields[2] controls the day wheel; a hidden wheel
            // still keeps its value.
            picker.setVisibility(shownFields == null || shownFields[i] ? View.VISIBLE : View.GONE);
            pickers[i] = picker;
            wheels.addView(picker);
        }
        if (cancelListener != null) {
            cancelView.setOnClickListener(v -> {
                cancelListener.onClick(v);
                dialog.dismiss();
            });
        }
        if (cancelColor != 0) cancelView.setTextColor(cancelColor);
        if (submitColor != 0) submitView.setTextColor(submitColor);
        if (titleColor != 0) titleView.setTextColor(titleColor);
    }

    @Override
    protected void onSubmit(View clickedView) {
        for (int i = 0; i < FIELDS.length; i++) {
            // Hidden wheels are written back too, with the value they started with or were last
            // set to.
            calendar.set(FIELDS[i], pickers[i].getValue() - wheelOffset(FIELDS[i]));
        }
        selectListener.onDateSelect(calendar.getTime(), clickedView);
    }

    /** Fits the day wheel to the length of the calendar's current month and keeps the calendar's day in step. */
    private void syncDayWheel() {
        NumberPicker dayPicker = pickers[2];
        // A smaller maximum also brings a larger value down to it.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Copying the wheel's day back completes the reset to day 1: from Jan 31 in a leap year,
        // the month change ends on Feb 29.
        calendar.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
    }

    /** What a wheel adds to the Calendar's value: the month wheel shows 1-12, Calendar counts 0-11. */
    private static int wheelOffset(int field) {
        return field == Calendar.MONTH ? 1 : 0;
    }
}
