/*
 * Builds a dialog whose vertical content is a bar of cancel, title and submit texts over an empty
 * wheels row, which subclasses fill in their own constructors. show stores the view it is given
 * and opens the dialog. Submit hands that stored view to the subclass's onSubmit and then
 * dismisses, while cancel only dismisses unless a subclass replaces its listener.
 */
package picker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom dialog with a cancel / title / submit bar above the wheels that subclasses add.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout wheels;
    protected final TextView cancelView;
    protected final TextView titleView;
    protected final TextView submitView;
    /**
     * Set by show and null before the first show, so onSubmit receives null if submit fires
     * without it.
     */
    private View clickedView;

    protected BasePickerView(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        cancelView = newBarText("取消");
        titleView = newBarText("");
        // Width 0 with weight 1 and height -2 (wrap content) lets the title take all the space
        // between the two buttons, which keeps submit at the right edge.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        titleView.setGravity(Gravity.CENTER);
        submitView = newBarText("确定");
        bar.addView(cancelView);
        bar.addView(titleView);
        bar.addView(submitView);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(bar);
        root.addView(wheels);
        dialog.setContentView(root);
        cancelView.setOnClickListener(v -> dialog.dismiss());
        submitView.setOnClickListener(v -> {
            onSubmit(clickedView);
            dialog.dismiss();
        });
    }

    private TextView newBarText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(30, 30, 30, 30);
        return view;
    }

    protected abstract void onSubmit(View clickedView);

    /** Shows the picker; the view is handed back with the selection. */
    public void show(View v) {
        clickedView = v;
        dialog.show();
    }
}
