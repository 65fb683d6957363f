/*
 * Collects a context, a selection listener and an optional title, which stays empty unless set,
 * then builds a ChoicePickerView from them; each build call makes a new view.
 */
package picker.builder;

import android.content.Context;

import picker.listener.OnChoiceSelectListener;
import picker.view.ChoicePickerView;

public class ChoicePickerBuilder {
    private final Context context;
    private final OnChoiceSelectListener listener;
    private String title = "";

    public ChoicePickerBuilder(Context context, OnChoiceSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ChoicePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public ChoicePickerView build() {
        return new ChoicePickerView(context, title, listener);
    }
}
