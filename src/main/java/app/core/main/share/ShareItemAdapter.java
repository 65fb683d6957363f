/*
 * ArrayAdapter over ShareItem that renders each item into the share_item layout as a single
 * TextView carrying both the label and the icon.
 */
package app.core.main.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sd.huolient.R;

import java.util.List;

/**
 * Share sheet cells: the app's icon above its label.
 */
public class ShareItemAdapter extends ArrayAdapter<ShareItem> {

    public ShareItemAdapter(Context context, List<ShareItem> items) {
        super(context, R.layout.share_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list supplies one; inflating with attachToRoot false
        // keeps the parent's layout params without adding the view to the parent, which the list
        // does itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_item, parent, false);
        }
        ShareItem item = getItem(position);
        TextView label = convertView.findViewById(R.id.share_label);
        label.setText(item.getLabel());
        // The icon goes in the top slot, so it sits above the text; an id of 0 draws nothing
        // there.
        label.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
        return convertView;
    }
}
