// Stand-in for RxBus 1.x (com.blankj): tagged events delivered to subscribers on the main thread.
package com.blankj.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RxBus {

    private static final RxBus DEFAULT = new RxBus();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Subscription> subscriptions = new ArrayList<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        synchronized (subscriptions) {
            subscriptions.add(new Subscription(subscriber, tag, callback));
        }
    }

    public void post(final Object event, final String tag) {
        final List<Subscription> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.tag.equals(tag) && s.accepts(event)) {
                    targets.add(s);
                }
            }
        }
        for (final Subscription s : targets) {
            main.post(() -> {
                boolean live;
                synchronized (subscriptions) {
                    live = subscriptions.contains(s);
                }
                if (live) {
                    s.deliver(event);
                }
            });
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
                if (it.next().subscriber == subscriber) {
                    it.remove();
                }
            }
        }
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    private static final class Subscription {
        final Object subscriber;
        final String tag;
        final Callback callback;
        final Class<?> type;

        Subscription(Object subscriber, String tag, Callback callback) {
            this.subscriber = subscriber;
            this.tag = tag;
            this.callback = callback;
            Type generic = callback.getClass().getGenericSuperclass();
            Type arg = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
            type = arg instanceof Class ? (Class<?>) arg : null;
        }

        boolean accepts(Object event) {
            return type == null || type.isInstance(event);
        }

        @SuppressWarnings("unchecked")
        void deliver(Object event) {
            callback.onEvent(event);
        }
    }
}
