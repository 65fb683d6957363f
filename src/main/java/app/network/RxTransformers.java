/*
 * Reusable transformers that move stream work onto the io scheduler, pick the thread results
 * arrive on, and optionally end the stream with an activity or fragment lifecycle. The activity
 * variants share bindLifecycle, so only contexts that are RxLifecycle activities get the binding.
 */
package app.network;

import android.content.Context;

import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformers {
    // Ties the stream to the activity's destroy event when the context supports it
    private static <T> ObservableSource<T> bindLifecycle(Context context, Observable<T> upstream) {
        if (context instanceof RxActivity) {
            return upstream.compose(((RxActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (context instanceof RxFragmentActivity) {
            return upstream.compose(((RxFragmentActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (context instanceof RxAppCompatActivity) {
            return upstream.compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else {
            return upstream;
        }
    }

    public static <T> FlowableTransformer<T, T> applySchedulers() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> applyActivityTransform(final Context context) {
        return upstream -> {
            // Results are observed on the io scheduler, not the main thread, so subscribers must
            // not touch views.
            Observable<T> h1 = upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
            return bindLifecycle(context, h1);
        };
    }

    public static <T> ObservableTransformer<T, T> applyActivityMainTransform(final Context context) {
        return upstream -> {
            Observable<T> h1 = upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            return bindLifecycle(context, h1);
        };
    }

    /**
     * bindToLifecycle ends the stream at the lifecycle event opposite to where it was subscribed,
     * for example onStop for a subscription made in onStart.
     */
    public static <T> ObservableTransformer<T, T> applyFragmentTransform(final RxFragment fragment) {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindToLifecycle());
    }
}
