package com.bramerel.in.photo.collage;

/**
 * The attribute sets of the loading views; SpinKitView holds SpinKit_Color then SpinKit_Style.
 */
public final class StyleableIds {

    public static final class styleable {
        public static final int[] SpinKitView = R.styleable.SpinKitView;
    }
}
