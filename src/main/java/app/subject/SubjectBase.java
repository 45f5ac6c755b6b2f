/*
 * Base for subjects: an Observable of T that is also an Observer of T, adding no members.
 */
package app.subject;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class SubjectBase<T> extends Observable<T> implements Observer<T> {
}
