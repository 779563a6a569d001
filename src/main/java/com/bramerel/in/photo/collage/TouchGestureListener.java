/*
 * Forwards a confirmed single tap on a grid image view to the activity's arc-menu dispatch, with
 * the activity's arcMenu and that view. attach must set both fields before the first tap arrives.
 * The dispatch's result becomes the gesture's handled flag.
 */
package com.bramerel.in.photo.collage;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bramerel.in.photo.collage.app.ParentCollageActivity;
import com.bramerel.in.photo.collage.ui.GridCollageImageView;

/**
 * Taps on a grid cell: a confirmed single tap hands the cell to the activity's arc menu.
 */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    public ParentCollageActivity activity;
    public GridCollageImageView imageView;

    public void attach(ParentCollageActivity activity, GridCollageImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return activity.dispatchArcMenuTouchView(e, activity.arcMenu, imageView);
    }
}
