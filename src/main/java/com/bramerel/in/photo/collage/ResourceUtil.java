/*
 * Resolves resource ids from a type and a name at run time, against the app's own package.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;

/**
 * Looks resources of the app up by type and name.
 */
public class ResourceUtil {

    /**
     * 0 when the app has no resource of that type and name.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // A name with no string resource gives id 0, and looking up 0 throws
        // Resources.NotFoundException.
        return context.getString(getResourceId(context, "string", name));
    }
}
