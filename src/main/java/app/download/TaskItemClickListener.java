/*
 * Holds a task adapter, a row view and a task item fixed at construction, and on click passes them
 * to the adapter's popup handler.
 */
package app.download;

import android.view.View;

import com.sd.huolient.beans.TaskItemBean;
import com.sd.huolient.longvideo.TaskFragment;

public final class TaskItemClickListener implements View.OnClickListener {
    public final TaskFragment.TaskAdapter adapter;
    public final View view;
    public final TaskItemBean item;

    public TaskItemClickListener(TaskFragment.TaskAdapter adapter, View view, TaskItemBean item) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        TaskFragment.TaskAdapter taskAdapter = this.adapter;
        View view2 = this.view;
        TaskItemBean taskItemBean = this.item;


        // The captured row view goes first and the view actually clicked goes last.
        taskAdapter.onItemPopupViewClick(view2, taskItemBean, view);
    }
}
