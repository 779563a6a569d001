/*
 * DEFAULT is the only constant, at ordinal 0.
 */
package com.bramerel.in.photo.collage;

/**
 * The loading animations, in the order of the SpinKit_Style values.
 */
public enum SpinStyle {
    DEFAULT
}
