/*
 * Declares two native conversions from a width-by-height byte buffer into an int array, backed by
 * a library loaded at class initialization.
 */
package com.bramerel.in.photo.filtergpu.collection;

public class GPUImageNativeLibrary {

    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoARBG(byte[] data, int width, int height, int[] output);

    public static native void YUVtoRBGA(byte[] data, int width, int height, int[] output);
}
