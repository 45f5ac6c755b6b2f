// Stand-in for io.realm.RealmQuery (realm-android-library): filters the in-memory store on each run.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Unlike Realm, which rejects an unknown field name when the condition is added, this stub
     * only records the pair and reads the field at each run.
     */
    private RealmQuery<E> add(String field, Object value) {
        conditions.add(new Object[]{field, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value);
    }

    public E findFirst() {
        List<E> all = run();
        return all.isEmpty() ? null : all.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> out = new ArrayList<>();
        for (RealmObject o : Realm.objects(clazz)) {
            if (matches(o)) out.add((E) o);
        }
        return out;
    }

    private boolean matches(RealmObject o) {
        for (Object[] c : conditions) {
            Object v = o;
            for (String name : ((String) c[0]).split("\\.")) v = v == null ? null : Realm.read(v, name);
            Object want = c[1];
            boolean same = v instanceof Number && want instanceof Number
                    ? ((Number) v).longValue() == ((Number) want).longValue() : Objects.equals(v, want);
            if (!same) return false;
        }
        return true;
    }
}
