/*
 * Keeps DefaultItemAnimator's add, remove and move animations but turns off the cross-fade it
 * plays when a row's content changes.
 */
package com.bramerel.collage.top.edit.ui;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator that does not flash a row when its content changes.
 */
public class NoReflashAnimator extends DefaultItemAnimator {

    public NoReflashAnimator() {
        setSupportsChangeAnimations(false);
    }
}
