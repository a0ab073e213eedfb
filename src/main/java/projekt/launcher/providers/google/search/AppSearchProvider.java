/*
 * Serves app search as a read-only content provider. query takes a snapshot of the launcher
 * model's app list, sorts it, keeps labels with a word starting with the query text and returns
 * them as suggestion rows. toUri and uriToComponent are inverses: one writes a user serial and a
 * component into an app URI, and the other reads them back as a ComponentKey. Writes throw.
 */
package projekt.launcher.providers.google.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.UserHandle;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers the launcher's app search: a query of content://projekt.launcher.appsearch/<text> lists
 * the launcher's apps whose label has a word starting with the text, as search-suggestion rows.
 * Each row's intent data is an app URI that names the component and its user.
 */
public class AppSearchProvider extends ContentProvider {

    public static final String AUTHORITY = "projekt.launcher.appsearch";

    @Override
    public boolean onCreate() {
        // There is nothing to set up, because the app list is read on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The text is the last path segment, lowercased with the same locale as the labels, so
        // matching ignores case.
        String query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id",
                SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA});
        List<AppInfo> apps;
        List<AppInfo> launcherApps = LauncherAppState.getInstance(getContext(), false).mModel.mApps;
        // The list is copied under its own lock, and the copy is sorted and filtered, so the
        // launcher's list is never reordered.
        synchronized (launcherApps) {
            apps = new ArrayList<>(launcherApps);
        }
        apps.sort((a, b) -> a.title.toString().compareToIgnoreCase(b.title.toString()));
        for (AppInfo app : apps) {
            // The leading space puts a space before every word: "Photo Maps" becomes " photo
            // maps", which contains " ma" and " pho" but not " aps".
            String label = " " + app.title.toString().toLowerCase(Locale.getDefault());
            if (label.contains(" " + query)) {
                // _id is the row count before the row is added, so rows are numbered 0, 1, 2.
                cursor.addRow(new Object[]{cursor.getCount(), app.title,
                        toUri(app.componentName, app.user, getContext())});
            }
        }
        return cursor;
    }

    /** The app URI of a component: content://projekt.launcher.appsearch/<user serial>/<component>. */
    public static String toUri(ComponentName component, UserHandle user, Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
                .appendPath(String.valueOf(UserManagerCompat.getInstance(context).getSerialNumberForUser(user)))
                .appendPath(component.flattenToShortString())
                .build().toString();
    }

    /** The component and user an app URI names; a URI that names none throws. */
    public static ComponentKey uriToComponent(Uri uri, Context context) {
        // getPathSegments decodes the escaped parts: [0] is the user serial and [1] is the
        // component.
        List<String> path = uri.getPathSegments();
        ComponentName component = ComponentName.unflattenFromString(path.get(1));
        // A non-numeric serial throws NumberFormatException, and a URI with fewer than two
        // segments throws before either check.
        UserHandle user = UserManagerCompat.getInstance(context).getUserForSerialNumber(Long.parseLong(path.get(0)));
        if (component == null || user == null) {
            throw new IllegalArgumentException("Not an app URI: " + uri);
        }
        return new ComponentKey(component, user);
    }

    public static ComponentKey getComponentKey(Uri uri, Context context) {
        // Identical to uriToComponent.
        return uriToComponent(uri, context);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the search-suggestion MIME type.
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
