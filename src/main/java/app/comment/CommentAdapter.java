/*
 * Binds comment strings to swipeable rows and sends row actions to the hosting activity through
 * commentButton: 2 for edit, 3 for delete, 4 for selecting a row. Swiping is locked for the first
 * systemCommentCount rows, and one selected position is drawn highlighted. Each click path casts
 * getContext() to TikTokActivity, so the adapter must be built with that activity as its context
 * or a click throws ClassCastException.
 */
package app.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.base.SlidingDeleteView;
import com.sd.huolient.base.SwipeMenu;
import com.sd.huolient.playerui.TikTokActivity;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<String> {

    private int layoutResId;

    private SlidingDeleteView swipeView;

    private int systemCommentCount;

    private int itemWidth;

    /**
     * -1 matches no row, so nothing is highlighted until a comment is tapped.
     */
    private int selectedPosition = -1;

    private void onDeleteClick(int position, View view) {
        ((TikTokActivity) getContext()).commentButton(3, position);
    }

    /**
     * Closes the row's swipe menu before handing the edit to the activity, so the row is not left
     * open behind the edit.
     */
    private void onEditClick(ViewHolder holder, int position, View view) {
        holder.slidingView.close();
        ((TikTokActivity) getContext()).commentButton(2, position);
    }

    private void onItemClick(int position, View view) {
        // Stored before notifyDataSetChanged so the redraw moves the highlight to this row and
        // clears the previous one.
        selectedPosition = position;
        notifyDataSetChanged();
        ((TikTokActivity) getContext()).commentButton(4, position);
    }

    public CommentAdapter(Context context,
                          int layoutResId,
                          List<String> items,
                          int systemCommentCount,
                          int itemWidth) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.systemCommentCount = systemCommentCount;
        this.itemWidth = itemWidth;
    }

    public static class ViewHolder {

        public TextView commentText;

        public View editButton;

        public SlidingDeleteView slidingView;

        private ViewHolder() {
        }

        public SwipeMenu swipeMenu;

        public View deleteButton;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new ViewHolder();

            holder.slidingView = convertView.findViewById(R.id.slidingview);
            LinearLayout contentView = holder.slidingView.findViewById(R.id.show_content_view);
            contentView.getLayoutParams().width = itemWidth;

            holder.slidingView.setEnable(true);
            holder.commentText = convertView.findViewById(R.id.comment);
            holder.editButton = convertView.findViewById(R.id.edit_button);
            holder.deleteButton = convertView.findViewById(R.id.delete_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may have been left swiped open for another item, so it is closed
            // before reuse.
            holder.slidingView.close();
        }

        if (position == selectedPosition) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.mainBackgroundColor));
        } else {
            // Reset explicitly, because a recycled row may still carry the highlight from the
            // position it showed before.
            convertView.setBackgroundColor(0);
        }

        // system comments cannot be swiped for edit or delete
        if (position < systemCommentCount) {
            // For systemCommentCount 2, positions 0 and 1 are locked and 2 onward can swipe; both
            // branches are needed because recycled rows keep the previous setting.
            holder.slidingView.setEnable(false);
        } else {
            holder.slidingView.setEnable(true);
        }

        holder.commentText.setText(getItem(position));
        // Listeners are replaced on every bind because each lambda captures this call's position;
        // a recycled row would otherwise act on its old item.
        holder.deleteButton.setOnClickListener(internalView ->
                ((TikTokActivity) getContext()).commentButton(3, position));

        holder.editButton.setOnClickListener(internalView -> onEditClick(holder, position, internalView));
        View.OnClickListener listener = internalView -> onItemClick(position, internalView);
        holder.commentText.setOnClickListener(listener);

        return convertView;
    }

}
