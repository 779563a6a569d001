/*
 * Exposes two request builders, each fetched through its own getter.
 */
package com.bramerel.in.photo.collage;

public interface HasTwoBuilders {
    LoadRequestBuilder<?, ?, ?, ?> getFirstBuilder();

     LoadRequestBuilder<?, ?, ?, ?> getSecondBuilder();
}
