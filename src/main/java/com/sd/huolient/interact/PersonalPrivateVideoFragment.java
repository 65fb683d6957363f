package com.sd.huolient.interact;

import app.session.AppSession;

/**
 * The private videos of the user's own profile.
 */
public class PersonalPrivateVideoFragment extends BasePersonalVideoFragment {
    @Override
    public String getUrl() {
        return "/feeds/getPrivateList";
    }

    @Override
    public int getCacheType() {
        return AppSession.SOURCE_5;
    }
}
