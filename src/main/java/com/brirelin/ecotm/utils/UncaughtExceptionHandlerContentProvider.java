/*
 * Installs the app's crash handler when Android creates this provider at process start, before
 * Application.onCreate runs. The handler wraps whatever default handler was set before. Every data
 * method is a stub returning 0 or null, so the provider serves no data.
 */
package com.brirelin.ecotm.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class UncaughtExceptionHandlerContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(new MyCustomCrashHandler(Thread.getDefaultUncaughtExceptionHandler(), this.getContext()));
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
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
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
