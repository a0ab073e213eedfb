/*
 * Resolves a URI to a file path in three stages. A file URI gives its path directly, and document
 * URIs from the external-storage and downloads providers are mapped through their document id. Any
 * remaining content URI is queried for its _data column. Every case it cannot resolve ends in null
 * rather than an exception.
 */
package projekt.launcher.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns the URI a file picker answers with into a file path, so a picked backup can be kept in
 * the list like the ones in the backup folders.
 */
public class FileUtils {

    /**
     * The file path behind the URI, or null when it has none the app can read (the caller then
     * falls back to the URI's own path).
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document URIs from any other authority match no case and leave contentUri unchanged,
            // so they go on to the _data query below.
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // "primary:Download/a.backup" lies on the primary external storage
                    String[] split = docId.split(":", 2);
                    // split with limit 2 keeps any further colons inside the path. An id without a
                    // colon gives a one-element array and returns null, and so does a volume other
                    // than primary.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // Newer versions name the file directly; older ones give a download id.
                    if (docId.startsWith("raw:")) {
                        // For "raw:/storage/a.backup", dropping the four-character prefix leaves
                        // "/storage/a.backup".
                        return docId.substring(4);
                    }
                    try {
                        contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    break;
            }
        }
        // Non-document URIs also arrive here; any scheme other than content has no provider to
        // query, since file URIs were already answered above.
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(contentUri.getScheme())) {
            return null;
        }
        // Providers backed by a file (media store, downloads) give its path in the _data column.
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{"_data"}, null, null, null)) {
            // Only the first row is read. A null cursor or an empty result falls through to null,
            // and try-with-resources closes the cursor on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // the provider has no _data column, or the app may not read it
        }
        return null;
    }
}
