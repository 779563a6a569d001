/*
 * Adapts android.util.Property to int values: the final boxed set unboxes and forwards to
 * setIntValue, so subclasses implement the primitive setter and get.
 */
package com.bramerel.in.photo.collage;

import android.util.Property;

public abstract class IntProperty<T> extends Property<T, Integer> {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * A type-specific variant of {@link #set(Object, Object)} for values of type <code>int</code>.
     */
    public abstract void setIntValue(T object, int value);

    @Override
    final public void set(T object, Integer value) {
        setIntValue(object, value.intValue());
    }
}
