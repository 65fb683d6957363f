package com.sd.huolient.longvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.network.ApiService2;
import app.network.LoadingObserver;
import app.session.AppSession;
import testsupport.TestBackend;

/** Config, sign-in and screen helpers shared by the long-video and download tests. */
final class LongVideoTests {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Loads the backend's config (its hosts), then signs in a seed user (after signing out the last one) and reads its info, as the app's start does. */
    static void signIn(String mobile) throws Exception {
        Application app = app();
        AppSession.logout(app);
        AtomicBoolean done = new AtomicBoolean();
        ApiService2.getConfig(app, new Check<ConfigBean>() {
            @Override
            public void onSuccess(ConfigBean config) {
                AppSession.setConfig(app, config);
                ApiService2.login(app, mobile, "123456", new Check<UserBean>() {
                    @Override
                    public void onSuccess(UserBean user) {
                        AppSession.setUser(app, user);
                        ApiService2.getUserInfo(app, new Check<UserInfoBean>() {
                            @Override
                            public void onSuccess(UserInfoBean info) {
                                AppSession.setUserInfo(app, info);
                                done.set(true);
                            }
                        });
                    }
                });
            }
        });
        TestBackend.idleUntil(done::get);
    }

    /** The intent that the app's start(...) call, made from a plain activity, fires. */
    static Intent started(java.util.function.Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The row view of an adapter position, after laying the list out tall enough to hold it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    abstract static class Check<T> extends LoadingObserver<T> {
        Check() {
            super(app());
        }

        @Override
        public void onFailure(Throwable e, String msg) {
            throw new AssertionError(msg, e);
        }
    }
}
