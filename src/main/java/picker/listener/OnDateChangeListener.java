/*
 * Called with the calendar's time after every wheel change in DatePickerView.
 */
package picker.listener;

import java.util.Date;

public interface OnDateChangeListener {
    void onDateChanged(Date date);
}
