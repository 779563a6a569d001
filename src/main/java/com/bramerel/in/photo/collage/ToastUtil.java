/*
 * Shows a short toast with the message, either by replacing the text of a passed toast or by
 * making a new one; a new toast stays local and is never handed back to the caller.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class ToastUtil {

    /**
     * Shows the message in the given toast, or in a new one when it is null.
     */
    public static void showToast(String message, Toast toast, Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
