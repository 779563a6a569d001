package com.bramerel.in.photo.collage;

/**
 * A share platform that the share SDK serves itself. The share board's own buttons carry none:
 * their item's content is null, and the editor sends the image to the app named by the item's
 * keyword.
 */
public class ShareContent {
}
