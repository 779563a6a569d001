/*
 * Deprecated OptionsProvider that cannot be constructed; its constructor always throws, and
 * createOptions returns null.
 */
package com.bramerel.in.photo.collage;

@Deprecated
public final class LegacyOptions extends OptionsProvider {
    public LegacyOptions() {
        throw new IllegalStateException("No instances!");
    }

    @Override
    public OptionsProvider.Options createOptions() {
        return null;
    }
}
