// Replacement for the maker's intent parsing class: what the launching intent carries (an opened file, shared text).
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class IntentParser {
    public static class Result {
        public boolean hasData = false;
        public Uri uri;
        public File file;
        public String extension = "";
        public boolean hasText = false;
        public String text;
        public String extraText = "";
    }

    public static Result parse(Context context, Intent intent) {
        Result result = new Result();
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            result.hasData = true;
            result.uri = uri;
            String name = uri.getLastPathSegment();
            if ("file".equals(uri.getScheme())) {
                result.file = new File(uri.getPath());
            } else if ("content".equals(uri.getScheme())) {
                name = displayName(context, uri, name);
            }
            int dot = name == null ? -1 : name.lastIndexOf('.');
            if (dot >= 0) {
                result.extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }

        String text = intent == null ? null : intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            result.hasText = true;
            result.text = text;
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            if (subject == null) {
                subject = intent.getStringExtra(Intent.EXTRA_TITLE);
            }
            result.extraText = ((subject == null ? "" : subject) + " " + text).trim();
        }
        return result;
    }

    private static String displayName(Context context, Uri uri, String fallback) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            Log.d("IntentParser", "no display name for " + uri);
        }
        return fallback;
    }
}
