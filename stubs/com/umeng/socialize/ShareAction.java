/*
 * Stand-in for the umeng share SDK's ShareAction (not served by the registry): it shares to a
 * platform of the SDK's own share service. No share service stands behind it, so share() tells
 * the callback that the share failed.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.bramerel.in.photo.collage.ShareContent;

public class ShareAction {
    private ShareContent platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(ShareContent platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The text is dropped here, while the umeng SDK's withText adds it to the content being
     * shared.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onError(platform, new UnsupportedOperationException("no share service"));
        }
    }
}
