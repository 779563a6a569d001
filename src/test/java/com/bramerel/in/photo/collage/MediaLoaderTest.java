/*
 * Checks MediaLoader.getAlbums on files written to external storage and listed by the
 * MediaStoreProvider registered under the "media" authority. photo() writes a small file and sets
 * its modified time from seconds. Albums group files by folder path, count them, take the newest
 * file as the cover, and are ordered by newest cover first.
 */
package com.bramerel.in.photo.collage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private File storage;

    @Before
    public void setUp() {
        // Registering the provider under "media" means MediaLoader's media queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        storage = Environment.getExternalStorageDirectory();
    }

    private File photo(String path, long modifiedSeconds) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // setLastModified takes milliseconds, so the seconds are multiplied by 1000.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    @Test
    public void albumsAreTheFoldersWithCountAndNewestCoverNewestFirst() throws IOException {
        photo("DCIM/Camera/a.jpg", 1_000_000);
        File cameraNewest = photo("DCIM/Camera/c.jpg", 4_000_000);
        photo("Pictures/Screens/b.png", 3_000_000);
        photo("Pictures/Camera/d.webp", 2_000_000);

        List<AlbumItem> albums = MediaLoader.getAlbums(context);

        // Four files sit in three folders: DCIM/Camera (a and c), Pictures/Screens and
        // Pictures/Camera.
        assertEquals(3, albums.size());
        assertEquals("Camera", albums.get(0).getName());
        assertEquals(2, albums.get(0).getCount());
        // The cover's description holds the full path, while getPath gives only the file name.
        assertEquals(cameraNewest.getPath(), albums.get(0).getCoverPhoto().getDescription());
        assertEquals("c.jpg", albums.get(0).getCoverPhoto().getPath());
        // Pictures/Screens, whose file is at 3,000,000, comes before Pictures/Camera at 2,000,000.
        // DCIM/Camera leads, since its newest file is at 4,000,000.
        assertEquals("Screens", albums.get(1).getName());
        // A folder of the same name elsewhere is an album of its own.
        assertEquals("Camera", albums.get(2).getName());
        assertEquals(1, albums.get(2).getCount());
    }
}
