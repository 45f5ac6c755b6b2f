/*
 * Checks three things about LazySchedulers. Its io and computation schedulers are distinct. Each
 * getter returns whatever scheduler the matching RxJavaPlugins handler installs. After a reset,
 * the first io scheduler comes back. The reset after each test keeps handlers from leaking into
 * other tests.
 */
package app.scheduler.lazy

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class LazySchedulersTest {

    @After
    fun resetHooks() = RxJavaPlugins.reset()

    @Test
    fun eachDefaultPassesThroughItsHook() {
        val io = LazySchedulers.getIoScheduler()
        val computation = LazySchedulers.getComputationScheduler()
        assertNotSame(io, computation)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.single() }
        assertSame(Schedulers.trampoline(), LazySchedulers.getIoScheduler())
        assertSame(Schedulers.single(), LazySchedulers.getComputationScheduler())
        RxJavaPlugins.reset()
        assertSame(io, LazySchedulers.getIoScheduler())
    }
}
