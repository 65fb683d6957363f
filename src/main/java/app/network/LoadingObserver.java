/*
 * Wraps an RxJava observer so that each request checks connectivity on subscribe, can show a modal
 * progress dialog while it runs, and on completion or error disposes the subscription and
 * dismisses the dialog before passing the event to BaseObserver. onSubscribe stores the Disposable
 * that the terminal callbacks use, so it must run first.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ConnectException;

import io.reactivex.disposables.Disposable;

public abstract class LoadingObserver<T> extends BaseObserver<T> {

    private final Context context;
    private ProgressDialog progressDialog;
    private Disposable disposable;
    private boolean showDialog;

    public LoadingObserver(Context context) {
        this(context, false);
    }

    /**
     * Unboxes showDialog, so passing null throws NullPointerException.
     */
    public LoadingObserver(Context context, Boolean showDialog) {
        super(context);
        this.context = context;
        this.showDialog = showDialog;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }

    public void dismissProgress() {
        if (progressDialog != null && showDialog)
            progressDialog.dismiss();
        // Cleared even when no dialog was shown, so a later onSubscribe can create a new one.
        progressDialog = null;
    }

    @Override
    public void onComplete() {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        dismissProgress();
        super.onComplete();
    }

    @Override
    public void onError(Throwable throwable) {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        dismissProgress();
        super.onError(throwable);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        // With no network, no dialog is shown and the request ends as a connection failure.
        if (!isNetworkAvailable(appContext)) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
                // Goes through this class's own onError, where the disposable is already disposed,
                // so only the dialog step and super run.
                onError(new ConnectException());
            }
        } else {
            if (progressDialog == null && showDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在加载中");
                progressDialog.show();
            }
        }
    }

}
