package com.bramerel.in.photo.collage;

/**
 *
@deprecated NullFilterHolder is deprecated
 */
@Deprecated
public final class NullFilterHolder extends OptionsProvider {

    /**
     * Throws on every construction, so no instance can exist.
     */
    public NullFilterHolder() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Do-nothing implementation of {@link OptionsProvider#createOptions()}.
     * <p/>
     * Always returns <code>null</code> options.
     *
     * @return null options
     */
    @Override
    public Options createOptions() {
        return null;
    }

}
