/*
 * Stand-in for the umeng share SDK's ShareBoardlistener (not served by the registry): hears a
 * tap on a target of the share board.
 */
package com.umeng.socialize.utils;

import com.bramerel.in.photo.collage.ShareContent;
import com.bramerel.in.photo.collage.ShareItem;

public interface ShareBoardlistener {

    void onShareItemClick(ShareItem item, ShareContent platform);
}
