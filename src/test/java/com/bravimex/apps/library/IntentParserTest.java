/*
 * Checks how IntentParser.parse turns an incoming Intent into a Result with data and text flags,
 * the opened file, its extension and the shared text. View intents are tried with a plain file URI
 * and with a content URI whose name comes from a small test provider. Send and launcher intents
 * cover the text fields.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntentParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // a document provider that names each document "Backup.DB"
    public static class Documents extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI and arguments and returns one row holding only DISPLAY_NAME. The URI
         * path ends in "42", which has no extension, so the "db" the test expects can only come
         * from this name.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Backup.DB"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void openedFilesGiveTheirFileAndLowerCaseExtension() {
        IntentParser.Result file = IntentParser.parse(this.context, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Keys/Premium.AMK")));
        assertTrue(file.hasData);
        assertEquals(new File("/sdcard/Keys/Premium.AMK"), file.file);
        // The extension is lower-cased from "AMK", while the File keeps the path's original case.
        assertEquals("amk", file.extension);
        assertFalse(file.hasText);

        // Registers Documents under the authority "documents" so the content URI below resolves to
        // it.
        Robolectric.setupContentProvider(Documents.class, "documents");
        IntentParser.Result document = IntentParser.parse(this.context, new Intent(Intent.ACTION_VIEW, Uri.parse("content://documents/document/42")));
        // A content URI gives no File, yet the extension still comes from the provider's display
        // name: "Backup.DB" gives "db".
        assertNull(document.file);
        assertEquals("db", document.extension);
    }

    @Test
    public void sharedTextKeepsTheSubjectInExtraText() {
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "milk, eggs").putExtra(Intent.EXTRA_TITLE, "Shopping");
        IntentParser.Result shared = IntentParser.parse(this.context, share);
        assertFalse(shared.hasData);
        assertTrue(shared.hasText);
        assertEquals("milk, eggs", shared.text);
        // extraText joins the title and the text with one space, while text holds only EXTRA_TEXT.
        assertEquals("Shopping milk, eggs", shared.extraText);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntentParser.Result launched = IntentParser.parse(this.context, launch);
        assertFalse(launched.hasData);
        assertFalse(launched.hasText);
        // With no text at all, extraText is the empty string and not null.
        assertEquals("", launched.extraText);
    }
}
