/*
 * Runs messages on the main looper whatever thread builds it, and forwards each one to a listener
 * held only weakly, so a pending message does not keep the editor alive. Once the listener is
 * collected, messages are dropped and isDetached returns true.
 */
package com.bramerel.in.photo.collage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of the collage editor; it hands each message to the editor while the editor
 * is still alive.
 */
public class CollageHandler extends Handler {

    public interface OnGestureListener {
        void handleMessage(Message msg);
    }

    public final WeakReference<OnGestureListener> listener;

    public CollageHandler(OnGestureListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    public boolean isDetached() {
        return listener.get() == null;
    }

    @Override
    public void handleMessage(Message msg) {
        OnGestureListener target = listener.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
