package app.subject;

import app.reactive.Observable2;
import app.reactive.Observer2;

/**
 * Both a source that can be subscribed to and an observer that can be fed signals.
 */
public abstract class SubjectBase<T> extends Observable2<T> implements Observer2<T> {
}
