/*
 * Runs app searches off the main thread. doSearch posts the query to one shared background
 * HandlerThread, which queries the app search content provider and maps each row to a
 * ComponentKey. The filled result is then posted back to the main handler and delivered to the
 * caller's callbacks. Both handlers share handleMessage, told apart by code 100 on the worker side
 * and 200 on the main side, and the cancelled flag set by cancel decides whether results are
 * delivered.
 */
package projekt.launcher.utils;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.allapps.search.SearchAlgorithm;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

import projekt.launcher.providers.google.search.AppSearchProvider;

public class SearchThread implements SearchAlgorithm, Handler.Callback {

    /**
     * Static, so every instance shares one worker thread; the first constructor call creates and
     * starts it, and nothing here stops it.
     */
    public static HandlerThread sHandlerThread;

    public final Context context;
    public final Handler workerHandler;
    public final Handler mainHandler;

    public boolean cancelled;

    public SearchThread(Context ctx) {
        context = ctx;
        // Bound to the looper of the constructing thread, so construction needs a thread with a
        // looper, and results are delivered on that thread.
        mainHandler = new Handler(this);
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("search-thread", Process.THREAD_PRIORITY_FOREGROUND);
            sHandlerThread.start();
        }
        workerHandler = new Handler(sHandlerThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // Runs on the worker thread: the query becomes a path segment of the provider URI,
                // and each row's intent-data column is parsed back into a component.
                SearchResult result = (SearchResult) msg.obj;
                Uri.Builder builder = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(AppSearchProvider.AUTHORITY)
                        .appendPath(result.query);
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(builder.build(), null, null, null, null);
                    int intentDataCol = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
                    while (cursor.moveToNext()) {
                        result.results.add(AppSearchProvider.uriToComponent(Uri
                                        .parse(cursor.getString(intentDataCol)),
                                context));
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                // Hands the result to the constructing thread as message 200, where delivery is
                // checked against cancelled.
                Message.obtain(mainHandler, 200, result).sendToTarget();
                return true;
            }
            case 200: {
                // Results are dropped while cancelled is true; only cancel changes the flag, with
                // cancel(true) setting it and cancel(false) clearing it.
                if (!cancelled) {
                    SearchResult result = (SearchResult) msg.obj;
                    result.callbacks.onSearchResult(result.query, result.results);
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void doSearch(String query, AllAppsSearchBarController.Callbacks callback) {
        // Drops a queued search that has not started, so only the latest query runs; a search
        // already running still finishes and posts its result.
        workerHandler.removeMessages(100);
        Message.obtain(workerHandler, 100, new SearchResult(query, callback)).sendToTarget();
    }

    @Override
    public void cancel(boolean interruptActive) {
        // cancel(true) also removes results already posted to the main thread; cancel(false) only
        // removes queued searches.
        cancelled = interruptActive;
        workerHandler.removeMessages(100);
        if (interruptActive)
            mainHandler.removeMessages(200);
    }

    /**
     * Carries one query and its callbacks to the worker and back, collecting matched components in
     * results.
     */
    class SearchResult {
        public final String query;
        public final AllAppsSearchBarController.Callbacks callbacks;
        public final ArrayList<ComponentKey> results;

        public SearchResult(String query, AllAppsSearchBarController.Callbacks callbacks) {
            results = new ArrayList<>();
            this.query = query;
            this.callbacks = callbacks;
        }
    }
}
