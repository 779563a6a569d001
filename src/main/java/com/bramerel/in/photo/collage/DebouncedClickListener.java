/*
 * Runs onDebouncedClick only while the static enabled flag is set. The flag is shared by every
 * subclass instance, so one click blocks all of them until the view's message queue runs
 * enableRunnable.
 */
package com.bramerel.in.photo.collage;

import android.view.View;

/**
 * Ignores further clicks until the view has run the posted re-enable runnable.
 */
public abstract class DebouncedClickListener implements View.OnClickListener{
    public static boolean enabled = true;

    @Override
    public final void onClick(View v) {
        if(enabled){
            enabled = false;
            v.post(enableRunnable);
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);

    public static final Runnable enableRunnable = new Runnable(){
        @Override
        public void run(){
            enabled = true;
        }
    };
}
