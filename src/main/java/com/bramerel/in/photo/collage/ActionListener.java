/*
 * Gives item-creating code a shared AtomicInteger, so ids can be drawn from it without extra
 * locking.
 */
package com.bramerel.in.photo.collage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implemented by the collage editor: hands out the ids of new item views.
 */
public interface ActionListener {
    AtomicInteger getIdGenerator();
}
