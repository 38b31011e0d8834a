/* Stand-in for LiveEventBus 1.x (com.jeremyliao.liveeventbus), written from this app's calls:
 * LiveEventBus.get().with(key[, type]) -> observe / observeSticky / observeForever / removeObserver / post,
 * and LiveEventBus.get().config().supportBroadcast(context).
 * Built on android.arch.lifecycle.MutableLiveData; every post is delivered on the main thread. */
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    private final Map<String, Channel> channels = new HashMap<>();
    private final Config config = new Config();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LiveEventBus() {
    }

    /** The channel for key; the type only fixes the generic type, values are not checked against it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> with(String key, Class<T> type) {
        Channel channel = channels.get(key);
        if (channel == null) {
            channel = new Channel(key);
            channels.put(key, channel);
        }
        return (Observable<T>) channel;
    }

    public Observable<Object> with(String key) {
        return with(key, Object.class);
    }

    public Config config() {
        return config;
    }

    /** What with(...) returns. */
    public interface Observable<T> {
        /** Delivers value to every active observer, on the main thread; may be called from any thread. */
        void post(T value);

        /** Delivers only values posted after this call; removed when owner is destroyed. */
        void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer);

        /** Also delivers the last value posted before this call. */
        void observeSticky(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer);

        /** Without a lifecycle: stays until removeObserver. Delivers only later values. */
        void observeForever(@NonNull Observer<T> observer);

        void removeObserver(@NonNull Observer<?> observer);
    }

    /** Settings; supportBroadcast does nothing (no cross-process delivery). */
    public static final class Config {
        public Config supportBroadcast(Context context) {
            return this;
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnMain(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** One key: a MutableLiveData plus a counter of values set, used to hold back older values. */
    private final class Channel implements Observable<Object> {
        private final String key;
        private final BusData data = new BusData();
        // Read and written on the main thread only.
        private long sequence;
        private int dispatching;
        private final Map<Observer<?>, Wrapper> wrappers = new IdentityHashMap<>();

        Channel(String key) {
            this.key = key;
        }

        @Override
        public void post(final Object value) {
            // Straight to setValue on the main thread, unless a dispatch of this key is running or
            // earlier posts of this key are still queued (they keep their order).
            if (isMainThread() && dispatching == 0 && !mainHandler.hasMessages(0, this)) {
                data.setValue(value);
                return;
            }
            // Every value gets its own message; nothing is coalesced.
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    data.setValue(value);
                }
            }, this, SystemClock.uptimeMillis());
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<Object> observer) {
            add(owner, observer, false);
        }

        @Override
        public void observeSticky(@NonNull LifecycleOwner owner, @NonNull Observer<Object> observer) {
            add(owner, observer, true);
        }

        @Override
        public void observeForever(@NonNull Observer<Object> observer) {
            add(null, observer, false);
        }

        private void add(final LifecycleOwner owner, final Observer<Object> observer, final boolean sticky) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The same observer registered again replaces its earlier registration.
                    Wrapper old = wrappers.remove(observer);
                    if (old != null) {
                        data.removeWrapper(old);
                    }
                    Wrapper wrapper = new Wrapper(observer, sticky ? -1 : sequence);
                    wrappers.put(observer, wrapper);
                    if (owner == null) {
                        data.observeForever(wrapper);
                    } else {
                        data.observe(owner, wrapper);
                    }
                }
            });
        }

        @Override
        public void removeObserver(@NonNull final Observer<?> observer) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Wrapper w = wrappers.remove(observer);
                    if (w != null) {
                        data.removeWrapper(w);
                    }
                }
            });
        }

        @Override
        public String toString() {
            return "LiveEventBus[" + key + "]";
        }

        private final class BusData extends MutableLiveData<Object> {
            @Override
            public void setValue(Object value) {
                sequence++;
                dispatching++;
                try {
                    super.setValue(value);
                } finally {
                    dispatching--;
                }
            }

            void removeWrapper(Wrapper w) {
                super.removeObserver(w);
            }

            @Override
            public void removeObserver(@NonNull Observer<Object> observer) {
                // Also called by LiveData itself when an owner is destroyed.
                super.removeObserver(observer);
                if (observer instanceof Wrapper) {
                    Wrapper w = (Wrapper) observer;
                    if (wrappers.get(w.target) == w) {
                        wrappers.remove(w.target);
                    }
                }
            }
        }

        /** Passes on values set after the observer registered (or any value, when sticky). */
        private final class Wrapper implements Observer<Object> {
            final Observer<Object> target;
            final long registeredAt;

            Wrapper(Observer<Object> target, long registeredAt) {
                this.target = target;
                this.registeredAt = registeredAt;
            }

            @Override
            public void onChanged(@Nullable Object value) {
                if (sequence > registeredAt) {
                    target.onChanged(value);
                }
            }
        }
    }
}
