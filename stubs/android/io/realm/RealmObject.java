// Stand-in for io.realm.RealmObject (realm-android-library): managed objects are the model instances themselves.
package io.realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject {
    boolean managed;
    boolean deleted;
    final List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Unlike Realm, which throws on a null listener or an unmanaged object, this stub adds any
     * listener without a check.
     */
    public final <E extends RealmObject> void addChangeListener(RealmObjectChangeListener<E> listener) {
        listeners.add(listener);
    }

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add(listener);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        listeners.remove(listener);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        listeners.remove(listener);
    }

    public final void removeAllChangeListeners() {
        listeners.clear();
    }

    public final void deleteFromRealm() {
        Realm.delete(this);
    }

    public final boolean isValid() {
        return !deleted;
    }

    public final boolean isManaged() {
        return managed;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void notifyListeners(ObjectChangeSet changeSet) {
        for (Object l : listeners) {
            if (!listeners.contains(l)) continue; // removed by an earlier listener
            if (l instanceof RealmObjectChangeListener) ((RealmObjectChangeListener) l).onChange(this, changeSet);
            else ((RealmChangeListener) l).onChange(this);
        }
    }
}
