package com.bramerel.in.photo.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Opens and closes the asset only to test that it can be read; a missing asset or any other
     * IOException yields false.
     */
    public static boolean assetExists(Context context, String assetPath) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(assetPath);
            inputStream.close();
            return true;
        } catch (FileNotFoundException fnf) {
            fnf.toString();
            return false;
        } catch (IOException e) {
            e.toString();
            return false;
        }
    }

    /**
     * Queries the _data column for the uri and returns the first row's value. A null cursor, no
     * rows or any Exception gives null, while Errors are rethrown; each path closes the cursor
     * first.
     */
    public static String getPathFromUri(Context context, String uriStr) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(uriStr), new String[]{"_data"}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            String path = cursor.getString(0);
            cursor.close();
            return path;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so no runtime check is made.
     */
    public static boolean hasAccountsPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same API 23 rule as hasAccountsPermission, applied to READ_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSdCardDirectoryPresent(Context context) {
        File file = new File(getStorageRootPath(context));
        return file.exists() && file.isDirectory();
    }

    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        return calculateInSampleSizeWithRotation(options, reqWidth, reqHeight, 0);
    }

    /**
     * Each axis ratio is the largest power of two not above the integer ratio of size to request,
     * and the smaller one wins unless it would leave a side above 4096. Example: 4000x3000
     * requested at 1000x1000 gives widthRatio 4 and heightRatio 2, so 2 is used, yielding
     * 2000x1500.
     */
    public static int calculateInSampleSizeWithRotation(Options options, int reqWidth, int reqHeight, int rotation) {
        int height = options.outHeight, width = options.outWidth;
        // A quarter turn swaps the axes, so the ratios compare the image as it will be shown.
        if (rotation == 90 || rotation == 270) {
            height = options.outWidth;
            width = options.outHeight;
        }
        int inSampleSize = 1;
        // Calculate ratios of height and width to requested height and width
        if (height > reqHeight || width > reqWidth) {

            // The integer division runs first; a ratio of 0 makes numberOfLeadingZeros return 32,
            // and the max clamps the exponent to 0, giving 1.
            int heightRatio = (int) Math.pow(2, Math.max(0, 31 - Integer.numberOfLeadingZeros(Math
                    .round(height / reqHeight))));
            int widthRatio = (int) Math.pow(2, Math.max(0, 31 - Integer.numberOfLeadingZeros(Math
                    .round(width / reqWidth))));

            // Choose the smaller ratio as inSampleSize value
            if (heightRatio == widthRatio) {
                inSampleSize = heightRatio;
            } else if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
                // Adjust for extreme aspect ratio
                int outWidth = width / inSampleSize;
                int outHeight = height / inSampleSize;
                // For extreme shapes, start from the larger ratio and halve it while both sides
                // stay under 2048 and it stays at least twice the smaller ratio. Example:
                // 20000x1000 at 1000x1000 gives ratios 16 and 1; 16 yields 1250x62, one halving
                // reaches 2500x124, so 8 is used.
                if (outWidth > 4096 || outHeight > 4096) {
                    outWidth = width / widthRatio;
                    outHeight = height / widthRatio;
                    while ((outWidth < 2048 && outHeight < 2048) && (widthRatio / inSampleSize) >= 2) {
                        widthRatio /= 2;
                        outWidth *= 2;
                        outHeight *= 2;
                    }
                    inSampleSize = widthRatio;
                }
            } else {
                // Mirror of the branch above with widthRatio as the smaller one.
                inSampleSize = widthRatio;
                // Adjust for extreme aspect ratio
                int outWidth = width / widthRatio;
                int outHeight = height / widthRatio;
                if (outWidth > 4096 || outHeight > 4096) {
                    outWidth = width / heightRatio;
                    outHeight = height / heightRatio;
                    while ((outWidth < 2048 && outHeight < 2048)
                            && (heightRatio / widthRatio) >= 2) {
                        heightRatio /= 2;
                        outWidth *= 2;
                        outHeight *= 2;
                    }
                    inSampleSize = heightRatio;
                }
            }
        }

        return inSampleSize;
    }

    /**
     * Returns true once per set flag: it reads UPDATE_STICKER_LIST and clears it with apply, so
     * later calls see false until the flag is set again.
     */
    public static boolean consumeUpdateStickerFlag(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("SHARE_PREF", Context.MODE_PRIVATE);
        if (prefs.getBoolean("UPDATE_STICKER_LIST", false)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("UPDATE_STICKER_LIST", false);
            ed.apply();
            return true;
        }

        return false;
    }

    public static Bitmap decodeBitmapFromSource(Context context, Object src,
                                                BitmapFactory.Options options) {
        Bitmap bmp = null;
        if (src instanceof Integer) {
            bmp = BitmapFactory.decodeResource(context.getResources(), ((Integer) src).intValue(), options);
        } else if (src instanceof String) {
            if (((String) src).startsWith("content://")) {
                try {
                    Uri uri = Uri.parse((String) src);
                    InputStream is = context.getContentResolver().openInputStream(uri);
                    if (is != null) {
                        bmp = BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                bmp = BitmapFactory.decodeFile((String) src, options);
        }
        return bmp;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Free bytes are block size times available blocks. If StatFs fails, Long.MAX_VALUE is
     * returned, so a caller comparing it against a needed size treats space as unlimited.
     */
    public static long getAvailableStorageBytes() {
        long availableBytes;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();

            availableBytes = blockSize * availableBlocks;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
        return availableBytes;
    }

    /**
     * Reads only the image bounds and returns the height that keeps the aspect ratio at
     * targetWidth. Example: 2000x1500 with targetWidth 500 gives scale 4 and height 375.
     */
    public static int getScaledImageHeight(Context context, String src, int sourceType,
                                           int targetWidth) {

        Options options = new Options();
        options.inJustDecodeBounds = true;

        InputStream is;
        // Source type 1 is read from the assets, types 2 and 3 from a file path
        switch (sourceType) {
            case 1:
                try {
                    // No asset is opened for names starting with Magazine.
                    if (src.startsWith("Magazine"))
                        is = null;
                    else
                        is = context.getAssets().open(src);
                    BitmapFactory.decodeStream(is, null, options);
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
            case 3:
                BitmapFactory.decodeFile(src, options);
                break;
            default:
                break;
        }
        float scale = options.outWidth / (float) targetWidth;
        return (int) (options.outHeight / scale);
    }

    /**
     * Returns 0 for every input, so callers in this class take the unrotated path.
     */
    public static int getExifRotation(Context context, String imgPath) {
        return 0;
    }

    /**
     * Looks up the DATA column of the MediaStore image whose _ID equals id, returning the first
     * row's path, or null when there is no cursor or no match.
     */
    public static String getImagePathFromId(Context context, long id) {
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + " = ? ";
        Cursor cursor = context.getContentResolver()
                .query(uri, projection, sel, new String[]{String.valueOf(id)}, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    return cursor.getString(0);
            } catch (Exception ex) {
                cursor.close();
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Decodes only the bounds of src, applies the same sampling and rotation as loadScaledBitmap,
     * and returns false only when the current bitmap is within 5 pixels of that size on both axes.
     * A null drawable, a null src, or a missing or recycled bitmap gives true.
     */
    public static boolean needsReload(Context context, BitmapDrawable drawable, String src, int scaledWidth, int scaledHeight) {
        if (drawable != null && src != null) {
            Bitmap current = drawable.getBitmap();
            if (current != null && !current.isRecycled()) {
                Options options = new Options();
                options.inJustDecodeBounds = true;
                ImageUtils.decodeBitmapFromSource(context, src, options);
                int rotation = getExifRotation(context, src);
                int sampleSize = ImageUtils.calculateInSampleSizeWithRotation(options,
                        scaledWidth, scaledHeight, rotation);
                int rawWidth = options.outWidth;
                int rawHeight = options.outHeight;
                if (rotation == 90 || rotation == 270) {
                    rawHeight = options.outWidth;
                    rawWidth = options.outHeight;
                }
                int combinedWidth = rawWidth / sampleSize;
                int combinedHeight = rawHeight / sampleSize;
                // Example: 4000x3000 requested at 1000x1000 samples by 2 to 2000x1500; a current
                // 1998x1503 bitmap differs by -2 and 3, so no reload is needed.
                final int missmatchMargin = 5;
                int widthDiff = current.getWidth() - combinedWidth;
                int heightDiff = current.getHeight() - combinedHeight;
                // The current bitmap already matches the sampled size
                if ((widthDiff <= missmatchMargin && widthDiff >= -missmatchMargin)
                        && (heightDiff <= missmatchMargin && heightDiff >= -missmatchMargin))
                    return false;
            }
        }

        return true;
    }

    /**
     * The view's drawable is cleared before the bitmap is recycled, so the view no longer refers
     * to a recycled bitmap when it next draws.
     */
    public static void recycleImageViewBitmap(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                imageView.setImageDrawable(null);
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null && !bmp.isRecycled())
                    bmp.recycle();
            }
        }
    }

    public static Bitmap loadBitmap(Context context, Object src, int scaledWidth,
                                    int scaledHeight) {
        return loadScaledBitmap(context, src, scaledWidth, scaledHeight, new Options());
    }

    /**
     * Decodes in two passes with the caller's options: bounds first, then a real decode with the
     * computed inSampleSize, and finally a Matrix rotation when rotation is non-zero. The options
     * are modified in place and left with inJustDecodeBounds false; other source types return
     * null.
     */
    public static Bitmap loadScaledBitmap(Context context, Object src, int scaledWidth,
                                          int scaledHeight, Options options) {

        Bitmap bmp = null;
        if (src instanceof Integer) {
            int id = ((Integer) src).intValue();
            // The Integer is also used as a MediaStore image id to find the path whose rotation is
            // read.
            String path = getImagePathFromId(context, id);
            int rotation = getExifRotation(context, path);

            options.inJustDecodeBounds = true;
            ImageUtils.decodeBitmapFromSource(context, src, options);
            options.inSampleSize = ImageUtils.calculateInSampleSizeWithRotation(options,
                    scaledWidth, scaledHeight, rotation);
            options.inJustDecodeBounds = false;
            bmp = ImageUtils.decodeBitmapFromSource(context, src, options);

            if (bmp != null && rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        } else if (src instanceof String) {
            int rotation = ImageUtils.getExifRotation(context, (String) src);

            options.inJustDecodeBounds = true;
            ImageUtils.decodeBitmapFromSource(context, src, options);
            options.inSampleSize = ImageUtils.calculateInSampleSizeWithRotation(options,
                    scaledWidth, scaledHeight, rotation);
            options.inJustDecodeBounds = false;
            bmp = ImageUtils.decodeBitmapFromSource(context, src, options);

            if (bmp != null && !((String) src).startsWith("content://") && rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        }

        return bmp;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and recycles it on success, so a caller must not
     * use the bitmap after true. On any exception it returns false and the bitmap is not recycled.
     */
    public static boolean saveBitmapAsJpeg(String path, Bitmap bitmap) {
        File file = new File(path);

        try (BufferedOutputStream os = new BufferedOutputStream(
                    new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            bitmap.recycle();
            return true;
        } catch (Exception e) {
            e.getMessage();
        }

        return false;
    }

    /**
     * loadInBackground runs the query directly on the calling thread. Returns the DATA column of
     * the first row, or null, and closes any cursor it got.
     */
    public static String getPathFromContentUri(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();

        if (cursor != null) {
            try {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst())
                    return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Shows a confirm dialog with the delete texts, with the callback attached to its buttons.
     */
    public static void showDeleteDialog(Context context, StyledDialog.ButtonCallback callback) {
        new StyledDialog.Builder(context)
                .content(R.string.delete_content)
                .positiveText(R.string.delete_y)
                .negativeText(R.string.delete_n)
                .buttonCallback(callback)
                .show();
    }


    /**
     * Maps the stored width to a list position (1920 to 1, 1280 to 2, 960 to 3, any other value to
     * 0) and preselects that item of R.array.saving_resolution.
     */
    public static void showSavingResolutionDialog(Context context, StyledDialog.SingleChoiceCallback callback, int selected) {
        int selectedIndex;
        switch (selected) {
            case 1920:
                selectedIndex = 1;
                break;
            case 1280:
                selectedIndex = 2;
                break;
            case 960:
                selectedIndex = 3;
                break;
            default:
                selectedIndex = 0;
                break;
        }

        new StyledDialog.Builder(context)
                .title(R.string.saving_title)
                .items(R.array.saving_resolution)
                .singleChoice(selectedIndex, callback)
                .positiveText(R.string.saving_y)
                .show();
    }

    /**
     * Tells the media scanner that the file at uri was saved, so the gallery shows it.
     */
    public static void notifyFileSaved(Context context, String uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
    }

    /**
     * Scans the file of a file:// uri into the MediaStore.
     */
    public static void scanMediaFile(Context context, Uri uri) {
        MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
    }

    /**
     * Returns null for every code, so callers must handle a null intent.
     */
    public static Intent createLaunchIntent(Context context, int code) {
        return null;
    }

    /**
     * Returns false for every activity and code.
     */
    public static boolean shouldShowRationale(Activity activity, int code) {
        return false;
    }

    public static String getStorageRootPath(Context context) {
        return "";
    }
}
