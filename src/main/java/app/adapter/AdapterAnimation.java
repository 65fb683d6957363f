/*
 * Load-more footer for the adapter library: it names the layout to inflate and the ids of the
 * three state views inside it.
 */
package app.adapter;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sd.huolient.R;

/**
 * Load-more footer of the lists: loading, tap-to-retry and end states.
 */
public class AdapterAnimation extends LoadMoreView {

    /**
     * All three ids returned below must exist in this layout, because the library looks them up
     * there and switches their visibility as the loading state changes.
     */
    @Override
    public int getLayoutId() {
        return R.layout.load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
