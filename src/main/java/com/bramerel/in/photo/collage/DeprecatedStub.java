/*
 * An OptionsProvider that can't be constructed, because its constructor always throws;
 * createOptions returns null.
 */
package com.bramerel.in.photo.collage;

@Deprecated
public final class DeprecatedStub extends OptionsProvider {
    public DeprecatedStub() {
        throw new IllegalStateException("No instances!");
    }

    @Override
    public OptionsProvider.Options createOptions() {
        return null;
    }
}
