/*
 * Configures the shared paged user list for fans: its toolbar title, the /fans/getList endpoint,
 * and no online dot.
 */
package com.sd.huolient.interact;

public class FansListActivity extends BaseUserListActivity {

    @Override
    public String getListTitle() {
        return "粉丝";
    }

    @Override
    public String getApiPath() {
        return "/fans/getList";
    }

    @Override
    public boolean shouldShowDot() {
        return false;
    }
}
