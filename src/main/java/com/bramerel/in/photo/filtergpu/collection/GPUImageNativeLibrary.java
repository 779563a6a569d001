package com.bramerel.in.photo.filtergpu.collection;

public class GPUImageNativeLibrary {

    // The native code ships in the GPUImage AAR (libyuv-decoder.so), bound to the library's own
    // class, which loads it when first used.

    public static void YUVtoARBG(byte[] data, int width, int height, int[] output) {
        jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary.YUVtoARBG(data, width, height, output);
    }

    public static void YUVtoRBGA(byte[] data, int width, int height, int[] output) {
        jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary.YUVtoRBGA(data, width, height, output);
    }
}
