package com.bramerel.in.photo.collage;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.in.photo.collage.app.ParentCollageActivity;

/**
 * A touch listener that dismisses the activity's edit controller on touch when enabled.
 * The touch itself is never consumed.
 */
public class DismissTouchListener implements View.OnTouchListener {

    public boolean dismissOnTap = false;

    /// The activity whose edit controller is dismissed.
    public ParentCollageActivity activity;

    public DismissTouchListener(ParentCollageActivity activity) {
        this.activity = activity;
    }

    public DismissTouchListener(ParentCollageActivity activity, boolean dismissOnTap) {
        this.activity = activity;
        this.dismissOnTap = dismissOnTap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With dismissOnTap false this listener has no effect. When set, dismiss runs on every
        // event, including each move, not only on a tap.
        if (dismissOnTap) {
            activity.getEditController().clearSelection();
        }
        return false;
    }
}
