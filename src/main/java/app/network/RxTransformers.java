package app.network;

import android.content.Context;

import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import d.y.a.f.a_2;

import e.a.b0;
import e.a.e1.b_2;
import e.a.g0;
import e.a.h0;

public class RxTransformers {
    // Ties the stream to the activity's destroy event when the context supports it
    private static <T> g0<T> bindLifecycle(Context context, b0<T> upstream) {
        if (context instanceof RxActivity) {
            return upstream.p0(((RxActivity) context).h(a_2.DESTROY));
        } else if (context instanceof RxFragmentActivity) {
            return upstream.p0(((RxFragmentActivity) context).h(a_2.DESTROY));
        } else if (context instanceof RxAppCompatActivity) {
            return upstream.p0(((RxAppCompatActivity) context).h(a_2.DESTROY));
        } else {
            return upstream;
        }
    }

    public static <T> e.a.r<T, T> applySchedulers() {
        return upstream -> upstream
                .e6(b_2.c())
                .e4(e.a.s0.d.a_2.b());
    }

    public static <T> h0<T, T> applyActivityTransform(final Context context) {
        return upstream -> {
            b0<T> h1 = upstream.D5(b_2.c()).V3(b_2.c());
            return bindLifecycle(context, h1);
        };
    }

    public static <T> h0<T, T> applyActivityMainTransform(final Context context) {
        return upstream -> {
            b0<T> h1 = upstream.D5(b_2.c()).V3(e.a.s0.d.a_2.b());
            return bindLifecycle(context, h1);
        };
    }

    public static <T> h0<T, T> applyFragmentTransform(final RxFragment fragment) {
        return upstream -> upstream
                .D5(b_2.c())
                .V3(e.a.s0.d.a_2.b())
                .p0(fragment.i());
    }
}
