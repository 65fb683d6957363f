/*
 * Base fragment whose toasts use the shared AppSession.application context instead of the host
 * activity, plus an empty scrollToTop hook that list pages override.
 */
package com.sd.huolient.globalstatic;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.session.AppSession;
import app.util.ToastHelper;

public class BaseFragment extends Fragment {

    public Context getAppContext() {
        return AppSession.application;
    }

    public void showToast(String msg) {
        ToastHelper.showLongBottom(getAppContext(), msg);
    }

    public void scrollToTop() {

    }
}
