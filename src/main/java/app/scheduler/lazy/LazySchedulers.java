/*
 * Supplies the app's default RxJava schedulers, created once when this class is initialized and
 * routed through RxJavaPlugins hooks. The computation, io, new-thread and single schedulers are
 * handed to their init hooks as Callable suppliers that read a static holder. A scheduler object
 * therefore exists only once its holder class is first touched. Trampoline is taken directly. The
 * getters pass the stored scheduler through the per-call hook each time, so a hook installed after
 * class init can still substitute another scheduler.
 */
package app.scheduler.lazy;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

/**
 * Holds the default schedulers. Each one except trampoline goes through an RxJavaPlugins init call
 * that receives a supplier, not a built instance.
 */
public final class LazySchedulers {
    static final Scheduler computationScheduler;

    static final Scheduler ioScheduler;

    static final Scheduler newThreadScheduler;

    static final Scheduler singleScheduler;
    static final Scheduler trampolineScheduler;

    static {
        singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleSupplier());

        computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());

        ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());

        trampolineScheduler = TrampolineScheduler.instance();

        newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    }

    /**
     * Runs the on-computation hook on every call rather than caching its result, so the returned
     * scheduler can differ between calls if the hook changes.
     */
    public static Scheduler getComputationScheduler() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    public static Scheduler getIoScheduler() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    /**
     * Holder idiom: JVM class initialization creates instance on the first read of
     * ComputationHolder.instance, exactly once even across threads. The other holders below follow
     * the same pattern.
     */
    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.instance;
        }
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.instance;
        }
    }
}
