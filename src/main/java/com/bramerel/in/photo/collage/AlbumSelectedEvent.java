/*
 * An event object holding only the opened album's name, set once in the constructor.
 */
package com.bramerel.in.photo.collage;

/**
 * Posted when an album is opened; carries the album's name for the tab.
 */
public class AlbumSelectedEvent {

    public String name;

    public AlbumSelectedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
