package com.alterel.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayDeque;

/**
 * The device's media index (MediaStore's "media" provider), which Robolectric does not have: the
 * Files table answers with one row per file on external storage, as the media scanner would have
 * indexed them. Queries are answered in full (a selection is not applied).
 */
public class MediaIndex extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED});
        ArrayDeque<File> dirs = new ArrayDeque<>();
        dirs.add(Environment.getExternalStorageDirectory());
        long id = 0;
        while (!dirs.isEmpty()) {
            File[] list = dirs.poll().listFiles();
            if (list == null) continue;
            for (File f : list) {
                if (f.isDirectory()) dirs.add(f);
                else c.addRow(new Object[] {++id, f.getPath(), f.length(), f.lastModified() / 1000});
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
