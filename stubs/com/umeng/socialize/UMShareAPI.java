/*
 * Stand-in for the umeng share SDK's UMShareAPI (not served by the registry): one instance for the
 * app; activity results reach it, and as no share service stands behind it, none waits for them.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
