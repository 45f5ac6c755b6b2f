// Stand-in for io.realm.RealmList (realm-android-library): a plain list; Realm diffs it by element identity.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    public void move(int oldPos, int newPos) {
        add(newPos, remove(oldPos));
    }
}
