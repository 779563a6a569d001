/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. Tests
 * register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media"). Like the
 * media scanner, it lists the image files in shared storage (Environment
 * .getExternalStorageDirectory()) and answers image queries from them: the asked-for columns,
 * "column = ?" selections joined with AND, an id at the end of the URI and a one-column sort order.
 * A row's id is its place in the files sorted by path, its dates come from the file's last change.
 */
package com.bramerel.in.photo.collage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final List<String> COLUMNS = Arrays.asList(Media._ID, Media.DATA, Media.DISPLAY_NAME,
            Media.TITLE, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED, Media.DATE_MODIFIED,
            Media.DATE_TAKEN, Media.MIME_TYPE, Media.SIZE);
    public static final List<String> EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        String id = uri.getLastPathSegment();
        int arg = 0;
        List<String[]> clauses = new ArrayList<>();
        if (selection != null && !selection.trim().isEmpty()) {
            for (String clause : selection.split("(?i)\\s+AND\\s+")) {
                // Only "column = ?" equality is understood, each clause taking the next argument
                // in order. The real media provider runs the selection as SQL, so other operators,
                // OR and literal values don't work here.
                clauses.add(new String[]{clause.split("=")[0].trim(), selectionArgs[arg++]});
            }
        }
        for (Object[] row : scan()) {
            boolean match = !id.matches("\\d+") || id.equals(String.valueOf(row[0]));
            for (String[] clause : clauses) {
                match &= clause[1].equals(String.valueOf(row[COLUMNS.indexOf(clause[0])]));
            }
            if (match) {
                rows.add(row);
            }
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            final int column = COLUMNS.indexOf(order[0]);
            Comparator<Object[]> comparator = new Comparator<Object[]>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(Object[] a, Object[] b) {
                    return ((Comparable<Object>) a[column]).compareTo(b[column]);
                }
            };
            Collections.sort(rows, order.length > 1 && order[1].equalsIgnoreCase("DESC")
                    ? Collections.reverseOrder(comparator) : comparator);
        }
        String[] names = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                int column = COLUMNS.indexOf(names[i]);
                values[i] = column < 0 ? null : row[column];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Every image file under shared storage, sorted by path, as rows of COLUMNS.
     */
    public static List<Object[]> scan() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        List<Object[]> rows = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            String parent = file.getParentFile().getPath();
            long modified = file.lastModified();
            // _ID is the 1-based place in the path-sorted scan, so adding a file can renumber
            // others. The real provider's ids stay with their rows.
            rows.add(new Object[]{(long) rows.size() + 1, file.getPath(), name, name.substring(0, name.lastIndexOf('.')),
                    (long) parent.toLowerCase(Locale.US).hashCode(), file.getParentFile().getName(), modified / 1000,
                    modified / 1000, modified, "image/" + (extension.equals("jpg") ? "jpeg" : extension), file.length()});
        }
        return rows;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, files);
            } else if (EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))) {
                files.add(child);
            }
        }
    }

    /**
     * Rows come from the files, so an inserted image is the row of its file once the file exists.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (Object[] row : scan()) {
            if (row[1].equals(values.getAsString(Media.DATA))) {
                return ContentUris.withAppendedId(uri, (Long) row[0]);
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always returns 0, unlike the real provider, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
