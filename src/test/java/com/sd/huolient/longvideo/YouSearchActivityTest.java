/*
 * Exercises the search screen: typed words bring up hints whose tap runs a search, and results can
 * be sorted and paged. openAndType logs in as user 8, builds the activity and fills the box, and
 * pressEnter sends both halves of an Enter key press. results reads the list from the second
 * fragment of the activity's fragment manager.
 */
package com.sd.huolient.longvideo;

import static com.sd.huolient.longvideo.LongVideoSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.findText;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.LogIn;
import testsupport.Screens;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class YouSearchActivityTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    private YouSearchActivity openAndType(String words) throws Exception {
        Screens.loadConfig();
        LogIn.as("13800000008", "123456");
        YouSearchActivity activity = Robolectric.buildActivity(YouSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit)).setText(words);
        return activity;
    }

    private static void pressEnter(EditText edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static RecyclerView results(YouSearchActivity activity) {
        // Relies on fragment order: index 1 is the result fragment, the same one
        // resultsSortAndLoadMore casts to YouSearchResultFragment.
        return activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.hot_grid_view);
    }

    @Test
    public void typedWordsBringHintsAndAHintSearches() throws Exception {
        YouSearchActivity activity = openAndType("街舞");
        View root = activity.getWindow().getDecorView();
        waitForText(root, "街舞律动基础练习");
        ((View) findText(root, "街舞律动基础练习").getParent()).performClick();
        // The hint text's parent is the clickable row; its tap must show a non-empty result list
        // and put the hint into the box.
        TestBackend.idleUntil(() -> results(activity).isShown() && results(activity).getAdapter().getItemCount() > 0);
        assertEquals("街舞律动基础练习", ((EditText) activity.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void resultsSortAndLoadMore() throws Exception {
        YouSearchActivity activity = openAndType("舞");
        EditText edit = activity.findViewById(R.id.edit);
        pressEnter(edit);
        YouSearchResultFragment fragment = (YouSearchResultFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // Seven results match "舞" before any sorting.
        TestBackend.idleUntil(() -> fragment.adapter.getData().size() == 7);

        // The right button sorts: most viewed first, playlists left out.
        activity.findViewById(R.id.right).performClick();
        // Sort item 2 orders by views and leaves out playlists, so the seven results drop to six
        // with the most-viewed title first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestBackend.idleUntil(() -> fragment.adapter.getData().size() == 6
                && "晨练广场舞完整版".equals(fragment.adapter.getData().get(0).getTitle()));

        // Searching with an empty box lists everything, ten at a time.
        edit.setText("");
        pressEnter(edit);
        // An empty query matches everything but loads ten rows per page; scrolling to the last row
        // loads the next page, and 19 rows in all means the second page held nine.
        TestBackend.idleUntil(() -> fragment.adapter.getData().size() == 10);
        RecyclerView list = results(activity);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.idleUntil(() -> fragment.adapter.getData().size() == 19);
    }
}
