/*
 * Subclasses build an Options instance, which here carries no fields.
 */
package com.bramerel.in.photo.collage;

/**
 * A hook whose subclasses supply the options to use.
 */
public abstract class OptionsProvider {

    public static class Options {
    }

    public abstract Options createOptions();
}
