/*
 * Configures the shared paged user list for follows: its toolbar title, the /follow/getList
 * endpoint, and no online dot.
 */
package com.sd.huolient.interact;

public class AttentionListActivity extends BaseUserListActivity {
    @Override
    public String getListTitle() {
        return "关注";
    }

    @Override
    public String getApiPath() {
        return "/follow/getList";
    }

    @Override
    public boolean shouldShowDot() {
        return false;
    }
}
