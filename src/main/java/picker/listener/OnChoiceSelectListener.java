/*
 * Gets the chosen indexes and the view given to show; ChoicePickerView fills only the first.
 */
package picker.listener;

import android.view.View;

public interface OnChoiceSelectListener {
    void onChoiceSelect(int options1, int options2, int options3, View v);
}
