// Stand-in for io.realm.RealmObjectChangeListener (realm-android-library).
package io.realm;

import androidx.annotation.Nullable;

public interface RealmObjectChangeListener<T> {
    void onChange(T t, @Nullable ObjectChangeSet changeSet);
}
