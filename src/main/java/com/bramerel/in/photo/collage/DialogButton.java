/*
 * The two buttons a StyledDialog can report, positive and negative.
 */
package com.bramerel.in.photo.collage;

/**
 * The buttons of a StyledDialog.
 */
public enum DialogButton {
    POSITIVE,
    NEGATIVE
}
