/*
 * Tests MulticastSubject as an Rx subject. Values reach the subscribers present at that moment,
 * and a disposed subscriber stops receiving. A terminal signal is replayed to later subscribers
 * without earlier values. Disposing inside onSubscribe is honored. Errors that no one can receive
 * go to RxJavaPlugins' error handler. Plugins are reset after each test so installed handlers do
 * not leak.
 */
package app.subject

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.observers.TestObserver
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MulticastSubjectTest {

    @After
    fun resetHooks() = RxJavaPlugins.reset()

    @Test
    fun deliversToAllCurrentSubscribersAndKeepsOthersWhenOneIsRemoved() {
        val subject = MulticastSubject.create<String>()
        val first = subject.test()
        val second = subject.test()
        subject.onNext("a")
        first.dispose()
        subject.onNext("b")
        subject.onComplete()
        first.assertValues("a").assertNotComplete()
        second.assertValues("a", "b").assertComplete()
        // A subscriber that arrives after completion gets only the completion, with no replay of a
        // or b.
        subject.test().assertNoValues().assertComplete()
    }

    @Test
    fun replaysTheTerminalSignalToLateSubscribers() {
        val completed = MulticastSubject.create<Int>()
        completed.onNext(1)
        completed.onComplete()
        completed.test().assertNoValues().assertComplete()

        val failed = MulticastSubject.create<Int>()
        val error = IllegalStateException("boom")
        failed.onError(error)
        failed.test().assertError(error)
    }

    @Test
    fun anObserverMayDisposeInsideOnSubscribe() {
        val subject = MulticastSubject.create<Int>()
        val received = mutableListOf<Int>()
        subject.subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable) = d.dispose()
            override fun onNext(t: Int) { received += t }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        val other = subject.test()
        subject.onNext(7)
        // The self-disposed observer never sees 7 while the later one does, so disposal during
        // onSubscribe takes effect before any value.
        assertEquals(emptyList<Int>(), received)
        other.assertValues(7)
    }

    @Test
    fun errorsNobodyCanReceiveGoToTheGlobalHook() {
        val hooked = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { hooked += it }
        val subject = MulticastSubject.create<Int>()
        val second = TestObserver<Int>()
        // the first observer disposes the second while the error is being handed out
        subject.subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Int) {}
            override fun onError(e: Throwable) = second.dispose()
            override fun onComplete() {}
        })
        subject.subscribe(second)
        val error = RuntimeException("late")
        subject.onError(error)
        // second is disposed before the subject reaches it, so the error skips it and goes to the
        // hook instead.
        second.assertNoErrors()
        subject.onError(RuntimeException("after end"))
        // The hook receives a wrapping exception, so the original error is checked through cause.
        // An onError after termination also goes to the hook, as the second entry.
        assertSame(error, hooked[0].cause)
        assertEquals("after end", hooked[1].cause!!.message)
    }
}
