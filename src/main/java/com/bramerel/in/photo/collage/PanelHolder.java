/*
 * Collects share-board buttons and a click listener through chained calls. show then hands both to
 * a new ShareController, which adds the board to a layout, and close removes it. Buttons and the
 * listener must be set before show, because the controller takes them when it is built.
 */
package com.bramerel.in.photo.collage;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the share board like a share action: the text and image, one button per target, and
 * the callback of a tap. show() puts the board, panel, into a layout; close() takes it out.
 */
public class PanelHolder {
    public final List<ShareItem> items = new ArrayList<ShareItem>();
    public ShareBoardlistener listener;
    public ShareController panel;

    public PanelHolder(Activity activity) {
    }

    /**
     * The board's own buttons send the saved collage, so no target takes this text.
     */
    public PanelHolder withText(String text) {
        return this;
    }

    /**
     * The board's own buttons send the saved collage, so no target takes this image.
     */
    public PanelHolder withMedia(ShareImage image) {
        return this;
    }

    /**
     * A button of the board, labelled by the string named showWord, drawn with the drawable named
     * icon; grayIcon, the drawable of a disabled button, is not drawn, as the board has none.
     */
    public PanelHolder addButton(String showWord, String keyword, String icon, String grayIcon) {
        // Each button's content is null, and buttons appear in the order they are added.
        items.add(new ShareItem(null, icon, showWord, keyword));
        return this;
    }

    public PanelHolder setShareboardclickCallback(ShareBoardlistener listener) {
        this.listener = listener;
        return this;
    }

    public void show(RelativeLayout parent) {
        // Each call builds a new board; only the latest is kept in panel for close.
        panel = new ShareController(parent, items, listener);
    }

    public void close() {
        // Calling close with nothing shown does nothing.
        if (panel != null) {
            ((ViewGroup) panel.layout.getParent()).removeView(panel.layout);
            panel = null;
        }
    }
}
