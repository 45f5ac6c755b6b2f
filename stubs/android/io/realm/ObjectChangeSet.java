// Stand-in for io.realm.ObjectChangeSet (realm-android-library).
package io.realm;

public interface ObjectChangeSet {
    boolean isDeleted();

    String[] getChangedFields();

    boolean isFieldChanged(String fieldName);
}
