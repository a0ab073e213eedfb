/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

/** An activity of one user: the key of the icon cache. */
public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return componentName.equals(other.componentName) && user.equals(other.user);
    }

    @Override
    public int hashCode() {
        return 31 * componentName.hashCode() + user.hashCode();
    }
}
