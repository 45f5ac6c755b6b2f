/*
 * Multicasts each value, error or completion it receives to the observers subscribed at that
 * moment, without replaying earlier values. Subscribers sit in a copy-on-write array held by an
 * AtomicReference. Add and remove build a new array and swap it in with compareAndSet, retrying
 * when another thread changed it first. A terminal event swaps in the TERMINATED sentinel; after
 * that, add refuses and late subscribers get the stored error or a completion straight away. Each
 * SubjectSubscription carries its own disposed flag, which filters deliveries and removes it from
 * the array.
 */
package app.subject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MulticastSubject<T> extends SubjectBase<T> {
    /**
     * EMPTY and TERMINATED are both zero-length but separate objects, so code tells them apart by
     * identity only. An array that merely has no subscribers is never mistaken for termination.
     */
    static final SubjectSubscription[] EMPTY = new SubjectSubscription[0];
    static final SubjectSubscription[] TERMINATED = new SubjectSubscription[0];
    /**
     * Set by onError before TERMINATED is installed and left null by onComplete, which is how a
     * late subscriber learns which terminal event to replay.
     */
    Throwable error;

    final AtomicReference<SubjectSubscription<T>[]> observers = new AtomicReference<>(EMPTY);

    MulticastSubject() {
    }

    public static <T> MulticastSubject<T> create() {
        return new MulticastSubject<>();
    }

    boolean add(SubjectSubscription<T> subscription) {
        SubjectSubscription[] current;
        SubjectSubscription[] next;
        do {
            current = observers.get();
            if (current == TERMINATED) {
                return false;
            }
            int length = current.length;
            next = new SubjectSubscription[length + 1];
            System.arraycopy(current, 0, next, 0, length);
            next[length] = subscription;
        } while (!observers.compareAndSet(current, next));
        return true;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        SubjectSubscription<T> subjectSubscription = new SubjectSubscription<>(observer, this);
        // onSubscribe runs before add so the observer may dispose right away. That dispose calls
        // remove while the subscription is not yet in the array, so remove finds nothing. The
        // check below removes it again once it has been added.
        observer.onSubscribe(subjectSubscription);
        if (add(subjectSubscription)) {
            if (subjectSubscription.isDisposed()) {
                remove(subjectSubscription);
                return;
            }
            return;
        }
        // add failed, so the subject is terminated.
        Throwable e = error;
        if (e != null) {
            observer.onError(e);
        } else {
            observer.onComplete();
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // The upstream Disposable is only disposed when the subject has already terminated;
        // otherwise it is not kept.
        if (observers.get() == TERMINATED) {
            disposable.dispose();
        }
    }

    void remove(SubjectSubscription<T> subscription) {
        SubjectSubscription[] current;
        SubjectSubscription[] next;
        do {
            current = observers.get();
            if (current == TERMINATED || current == EMPTY) {
                return;
            }
            int length = current.length;
            int index = -1;
            int j = 0;
            while (true) {
                if (j >= length) {
                    break;
                } else if (current[j] == subscription) {
                    index = j;
                    break;
                } else {
                    j++;
                }
            }
            // Not found means it was already removed; the array is left as is and no swap is
            // attempted.
            if (index < 0) {
                return;
            }
            // Going back to the shared EMPTY keeps the identity checks working. Example: with
            // length 4 and index 1, slot 0 is copied, then slots 2..3 go into 1..2.
            if (length == 1) {
                next = EMPTY;
            } else {
                next = new SubjectSubscription[length - 1];
                System.arraycopy(current, 0, next, 0, index);
                System.arraycopy(current, index + 1, next, index, (length - index) - 1);
            }
        } while (!observers.compareAndSet(current, next));
    }

    @Override
    public void onNext(T value) {
        ObjectHelper.requireNonNull(value, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        // Iterates the array read once here, so an observer added during the loop misses this
        // value. One disposed during the loop is skipped by emitNext.
        for (SubjectSubscription<T> subjectSubscription : observers.get()) {
            subjectSubscription.emitNext(value);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        ObjectHelper.requireNonNull(throwable, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        // A second error goes to the global RxJavaPlugins handler instead of being dropped; a
        // second completion, below, is simply ignored.
        if (observers.get() == TERMINATED) {
            RxJavaPlugins.onError(throwable);
            return;
        }
        error = throwable;
        for (SubjectSubscription<T> subjectSubscription : observers.getAndSet(TERMINATED)) {
            subjectSubscription.emitError(throwable);
        }
    }

    @Override
    public void onComplete() {
        if (observers.get() == TERMINATED) {
            return;
        }
        SubjectSubscription<T>[] terminated = observers.getAndSet(TERMINATED);
        for (SubjectSubscription<T> subjectSubscription : terminated) {
            subjectSubscription.emitComplete();
        }
    }

    static final class SubjectSubscription<T> extends AtomicBoolean implements Disposable {
        final Observer<? super T> downstream;
        final MulticastSubject<T> subject;

        SubjectSubscription(Observer<? super T> downstream, MulticastSubject<T> subject) {
            this.downstream = downstream;
            this.subject = subject;
        }

        public void emitNext(T value) {
            if (!get()) {
                downstream.onNext(value);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // compareAndSet lets exactly one of several dispose calls run remove.
            if (compareAndSet(false, true)) {
                subject.remove(this);
            }
        }

        public void emitError(Throwable throwable) {
            if (get()) {
                RxJavaPlugins.onError(throwable);
            } else {
                downstream.onError(throwable);
            }
        }

        public void emitComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }
    }
}
