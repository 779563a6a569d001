/*
 * Stand-in for the umeng share SDK's UMShareListener (not served by the registry): what a share
 * through the SDK's share service came to.
 */
package com.umeng.socialize;

import com.bramerel.in.photo.collage.ShareContent;

public interface UMShareListener {

    void onResult(ShareContent platform);

    void onError(ShareContent platform, Throwable t);

    void onCancel(ShareContent platform);
}
