/*
 * The field is static and not final, so it can be reassigned at run time.
 */
package com.bramerel.in.photo.collage;

/**
 * The store's publisher name that RateHelper searches for.
 */
public class PublisherInfo {
    public static String publisherName = "YOUR_PUBLISHER_NAME";
}
