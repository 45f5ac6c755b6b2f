package app.subject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Observers live in a copy-on-write array that is swapped by compare-and-set. EMPTY and TERMINATED
 * are both zero-length and told apart only by identity, so neither may be replaced by a fresh
 * empty array.
 */
public final class MulticastSubject<T> extends SubjectBase<T> {
    static final SubjectSubscription[] EMPTY = new SubjectSubscription[0];
    static final SubjectSubscription[] TERMINATED = new SubjectSubscription[0];
    Throwable error;

    final AtomicReference<SubjectSubscription<T>[]> observers = new AtomicReference<>(EMPTY);

    MulticastSubject() {
    }

    public static <T> MulticastSubject<T> create() {
        return new MulticastSubject<>();
    }

    /**
     * Returns false once terminated, so the caller replays the terminal signal instead.
     */
    boolean add(SubjectSubscription<T> _subject) {
        SubjectSubscription[] subjectSubscriptions;
        SubjectSubscription[] subjectSubscriptions2;
        do {
            subjectSubscriptions = observers.get();
            if (subjectSubscriptions == TERMINATED) {
                return false;
            }
            int length = subjectSubscriptions.length;
            subjectSubscriptions2 = new SubjectSubscription[length + 1];
            System.arraycopy(subjectSubscriptions, 0, subjectSubscriptions2, 0, length);
            subjectSubscriptions2[length] = _subject;
        } while (!observers.compareAndSet(subjectSubscriptions, subjectSubscriptions2));
        return true;
    }

    @Override
    protected void subscribeActual(Observer<? super T> _observer) {
        // onSubscribe runs before add so the observer may dispose inside it. That dispose finds
        // nothing to remove, hence the isDisposed check after add.
        SubjectSubscription<T> subjectSubscription = new SubjectSubscription<>(_observer, this);
        _observer.onSubscribe(subjectSubscription);
        if (add(subjectSubscription)) {
            if (subjectSubscription.isDisposed()) {
                remove(subjectSubscription);
                return;
            }
            return;
        }
        // error is assigned before TERMINATED is published, so null here means the subject
        // completed.
        Throwable th = error;
        if (th != null) {
            _observer.onError(th);
        } else {
            _observer.onComplete();
        }
    }

    @Override
    public void onSubscribe(Disposable _disposable) {
        if (observers.get() == TERMINATED) {
            _disposable.dispose();
        }
    }

    void remove(SubjectSubscription<T> _subject) {
        SubjectSubscription[] subjectSubscriptions;
        SubjectSubscription[] subjectSubscriptions2;
        do {
            subjectSubscriptions = observers.get();
            if (subjectSubscriptions == TERMINATED || subjectSubscriptions == EMPTY) {
                return;
            }
            int length = subjectSubscriptions.length;
            int i = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                } else if (subjectSubscriptions[i2] == _subject) {
                    i = i2;
                    break;
                } else {
                    i2++;
                }
            }
            if (i < 0) {
                return;
            }
            // Going back to the shared EMPTY keeps the identity checks working. Example: with
            // length 4 and i 1, slot 0 is copied, then slots 2..3 go into 1..2.
            if (length == 1) {
                subjectSubscriptions2 = EMPTY;
            } else {
                subjectSubscriptions2 = new SubjectSubscription[length - 1];
                System.arraycopy(subjectSubscriptions, 0, subjectSubscriptions2, 0, i);
                System.arraycopy(subjectSubscriptions, i + 1, subjectSubscriptions2, i, (length - i) - 1);
            }
        } while (!observers.compareAndSet(subjectSubscriptions, subjectSubscriptions2));
    }

    @Override
    public void onNext(T _data) {
        ObjectHelper.requireNonNull(_data, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        // Iterates a snapshot. Observers added meanwhile miss this item, and disposed ones are
        // skipped by their flag.
        for (SubjectSubscription<T> subjectSubscription : (SubjectSubscription[]) observers.get()) {
            subjectSubscription.emitNext(_data);
        }
    }

    @Override
    public void onError(Throwable _throwable) {
        ObjectHelper.requireNonNull(_throwable, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (observers.get() == TERMINATED) {
            RxJavaPlugins.onError(_throwable);
            return;
        }
        // Set before the swap to TERMINATED so late subscribers whose add fails see it.
        error = _throwable;
        for (SubjectSubscription<T> subjectSubscription : (SubjectSubscription[]) observers.getAndSet(TERMINATED)) {
            subjectSubscription.emitError(_throwable);
        }
    }

    @Override
    public void onComplete() {
        if (observers.get() == TERMINATED) {
            return;
        }
        SubjectSubscription<T>[] andSet = observers.getAndSet(TERMINATED);
        for (SubjectSubscription<T> subjectSubscription : andSet) {
            subjectSubscription.emitComplete();
        }
    }

    /**
     * The inherited boolean is the disposed flag; true means disposed.
     */
    static final class SubjectSubscription<T> extends AtomicBoolean implements Disposable {
        final Observer<? super T> downstream;
        final MulticastSubject<T> subject;

        SubjectSubscription(Observer<? super T> _downstream, MulticastSubject<T> _subject) {
            downstream = _downstream;
            subject = _subject;
        }

        public void emitNext(T _data) {
            if (!get()) {
                downstream.onNext(_data);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // Only the first dispose removes this from the subject.
            if (compareAndSet(false, true)) {
                subject.remove(this);
            }
        }

        public void emitError(Throwable _throwable) {
            // After dispose the error is not dropped but handed to the global hook.
            if (get()) {
                RxJavaPlugins.onError(_throwable);
            } else {
                downstream.onError(_throwable);
            }
        }

        public void emitComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }
    }
}
