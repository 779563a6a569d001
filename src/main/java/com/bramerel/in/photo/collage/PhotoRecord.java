/*
 * Serializable, mutable record describing one photo, with plain getters and setters and no logic
 * beyond field defaults. The five-argument constructor fills key, creation time, path, description
 * and selection. Every other field keeps its default until a setter runs, so numbers start at
 * zero, objects at null, and duration at -1.
 */
package com.bramerel.in.photo.collage;

import java.io.Serializable;
import java.util.Date;

public class PhotoRecord implements Serializable {

    public static final long SERIAL_ID = 5700379542385619938L;
    public String description;

    public long timestamp;
    public String name;
    public int size;

    /**
     * The Date is stored and returned as the same mutable reference, so changing it outside
     * changes the record.
     */
    public Date date;
    public boolean selected = false;

    /**
     * Boxed, so it can be null for "not set". getFavorite returns that null, and unboxing it into
     * a boolean throws NullPointerException.
     */
    public Boolean favorite;
    public int id;
    public String label;

    /**
     * Boxed like favorite: it stays null until setRating runs, and auto-unboxing a null rating
     * throws.
     */
    public Long rating;
    public int rank;
    public String title;

    public String key;
    public String path;
    /**
     * -1 marks a duration that was never set. getDuration returns it unchanged, so callers must
     * test for it before doing arithmetic.
     */
    public long duration = -1L;

    public long created;
    public int position;

    /**
     * Leaves every field at its default; fill it through the setters.
     */
    public PhotoRecord() {

    }

    /**
     * Name, id, date, rating and the remaining fields are not set here.
     */
    public PhotoRecord(String key, long created, String path, String description, boolean selected) {
        this.key = key;
        this.created = created;
        this.path = path;
        this.description = description;
        this.selected = selected;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRating(Long rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Long getRating() {
        return rating;
    }

    public long getCreated() {
        return created;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDescription() {
        return description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
