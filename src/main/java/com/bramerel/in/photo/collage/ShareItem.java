/*
 * All four fields are final, so an item cannot change after it is built. PanelHolder leaves
 * content null for every button it adds.
 */
package com.bramerel.in.photo.collage;

/**
 * One target of the share board: the platform (null for the board's own buttons), the names of
 * its icon drawable and of its label string, and the keyword that tells the targets apart.
 */
public class ShareItem {
    public final ShareContent content;
    public final String iconName;
    public final String name;
    public final String keyword;

    public ShareItem(ShareContent content, String iconName, String name, String keyword) {
        this.content = content;
        this.iconName = iconName;
        this.name = name;
        this.keyword = keyword;
    }
}
