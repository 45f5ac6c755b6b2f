// Stand-in for io.realm.RealmResults (realm-android-library): a live list that re-runs its query on each read.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    final Class<?> clazz;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(RealmQuery<E> query, Class<?> clazz) {
        this.query = query;
        this.clazz = clazz;
    }

    @Override
    public E get(int location) {
        return query.run().get(location);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.run()).iterator();
    }

    /**
     * Unlike Realm, which throws on a null listener, this stub stores whatever it is given.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        if (!Realm.liveResults.contains(this)) Realm.liveResults.add(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) Realm.liveResults.remove(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.liveResults.remove(this);
    }

    public boolean deleteAllFromRealm() {
        List<E> all = query.run();
        for (E e : all) ((RealmObject) e).deleteFromRealm();
        return !all.isEmpty();
    }

    // Identity, so the registry of results with listeners never confuses two equal lists.
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> l : listeners) {
            if (listeners.contains(l)) l.onChange(this);
        }
    }
}
