/*
 * Points the shared personal-video list at the public-list endpoint and caches it under
 * AppSession.SOURCE_4.
 */
package com.sd.huolient.interact;

import app.session.AppSession;

/**
 * The public videos of a profile.
 */
public class PersonalPublicVideoFragment extends BasePersonalVideoFragment {
    @Override
    public String getUrl() {
        return "/feeds/getPublicList";
    }

    @Override
    public int getCacheType() {
        return AppSession.SOURCE_4;
    }
}
