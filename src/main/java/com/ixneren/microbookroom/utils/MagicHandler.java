/*
 * Runs messages on the main thread and hands each one to the registered listener, but only while
 * the construction-time object is still reachable. That object is held weakly so queued messages
 * do not keep it alive.
 */
package com.ixneren.microbookroom.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MagicHandler<T> extends Handler {

    WeakReference<T> mWeakRef;

    MessageListener mListener;

    public MagicHandler(T t) {
        super(Looper.getMainLooper());
        mWeakRef = new WeakReference<T>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (mWeakRef == null) {
            return;
        }

        T t = mWeakRef.get();
        if (t != null) {
            if (mListener != null)
                mListener.magicHandleMessage(msg);
        }
    }

    public void release() {
        // A null token removes all pending callbacks and messages.
        removeCallbacksAndMessages(null);
    }

    public void setOnMessageListener(MessageListener l) {
        mListener = l;
    }

    public interface MessageListener {
        public void magicHandleMessage(Message msg);
    }
}
