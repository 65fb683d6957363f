/*
 * Holds every DatePickerView option, each setter storing one value and returning this for
 * chaining, and build hands them all to the view's constructor in one call. Unset options keep
 * their defaults: no change or cancel listener, all wheels shown, no wrapping, centred content,
 * and colours of 0, which the view treats as keeping its own colour.
 */
package picker.builder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import picker.listener.OnDateChangeListener;
import picker.listener.OnDateSelectListener;
import picker.view.DatePickerView;

public class DatePickerBuilder {
    private final Context context;
    private final OnDateSelectListener selectListener;
    private OnDateChangeListener changeListener;
    /**
     * Null means every wheel shows; when set, it needs at least six entries, one per wheel in the
     * order given below.
     */
    private boolean[] shownFields;
    private boolean cyclic;
    /**
     * When null, the cancel text only dismisses; when set, the view calls it and then dismisses.
     */
    private View.OnClickListener cancelListener;
    private int contentGravity = Gravity.CENTER;
    private int cancelColor;
    private int submitColor;
    private int titleColor;
    private int centerTextColor;

    public DatePickerBuilder(Context context, OnDateSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public DatePickerBuilder setDateChangeListener(OnDateChangeListener listener) {
        changeListener = listener;
        return this;
    }

    /** year, month, day, hours, minutes, seconds */
    public DatePickerBuilder setShownFields(boolean[] fields) {
        shownFields = fields;
        return this;
    }

    public DatePickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public DatePickerBuilder setCancelClickListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public DatePickerBuilder setContentGravity(int gravity) {
        contentGravity = gravity;
        return this;
    }

    public DatePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public DatePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public DatePickerBuilder setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public DatePickerBuilder setCenterTextColor(int color) {
        centerTextColor = color;
        return this;
    }

    /**
     * Each build makes a new view from the current values, so later setter calls only affect later
     * builds.
     */
    public DatePickerView build() {
        return new DatePickerView(context, selectListener, changeListener, shownFields, cyclic, cancelListener,
                contentGravity, cancelColor, submitColor, titleColor, centerTextColor);
    }
}
