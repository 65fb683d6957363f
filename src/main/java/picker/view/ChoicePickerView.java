/*
 * Puts a single NumberPicker in the base dialog's wheels row. setItems loads the options, and
 * submit reports the chosen index as the first of three option numbers, with 0 for the other two.
 */
package picker.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import picker.listener.OnChoiceSelectListener;

import java.util.List;

/**
 * One wheel of text options.
 */
public class ChoicePickerView extends BasePickerView {
    private final NumberPicker wheel;
    private final OnChoiceSelectListener listener;

    public ChoicePickerView(Context context, String title, OnChoiceSelectListener listener) {
        super(context);
        this.listener = listener;
        titleView.setText(title);
        wheel = new NumberPicker(context);
        wheels.addView(wheel);
    }

    public void setItems(List<String> items) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty list gives a range of 0..0 with one blank entry, so submit reports index 0;
        // three items give a range of 0..2.
        wheel.setMaxValue(Math.max(0, items.size() - 1));
        wheel.setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[0]));
    }

    @Override
    protected void onSubmit(View clickedView) {
        listener.onChoiceSelect(wheel.getValue(), 0, 0, clickedView);
    }
}
