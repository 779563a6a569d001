/*
 * An AppCompatTextView with only the inflation constructor, so layouts can declare it but code
 * cannot build it from a Context alone.
 */
package com.bramerel.collage.top.edit.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The date label of a row in My collages; the adapter sets its text.
 */
public class CustomTestView extends AppCompatTextView {

    public CustomTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
