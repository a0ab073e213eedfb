/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Intent;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** Hooks through which a joined part follows the launcher's life. */
public interface LauncherCallbacks {
    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    boolean hasSearchOverlay();

    void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args);
}
