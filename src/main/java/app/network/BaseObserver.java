/*
 * Turns replies wrapped in BaseBean into two callbacks: a zero code sends the data to onSuccess,
 * while a nonzero code or a transport error goes to onFailure.
 */
package app.network;

import android.content.Context;

import com.sd.huolient.network.BaseBean;

import app.session.AppSession;
import app.util.ToastHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<BaseBean<T>> {

    private static final String TAG = "BaseObserver";
    public static Context appContext;

    /**
     * The application context goes into a static field, so each new observer replaces the one
     * stored by the previous observer.
     */
    public BaseObserver(Context context) {
        super();
        appContext = context.getApplicationContext();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseBean<T> tBean) {
        // Only code 0 counts as success. For any other code, the server's message is shown as a
        // toast, and then onFailure receives a null Throwable, which separates server rejections
        // from errors that reach onError.
        if (tBean.getCode() == 0) {
            onSuccess(tBean.getData());
        } else {
            ToastHelper.showLongBottom(AppSession.application,tBean.getMsg());
            onFailure(null,tBean.getMsg());
        }

    }

    @Override
    public void onError(Throwable e) {
        // ErrorHelper turns the error into text; no toast is shown on this path.
        String msg= ErrorHelper.getMessage(e);
        onFailure(e,msg);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);
    public abstract void onFailure(Throwable e, String msg);

}
