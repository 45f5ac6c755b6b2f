package com.android.apps

import android.os.Looper
import com.android.apps.stubs.server.ApiServer
import com.android.apps.utils.prefs.Preferences
import io.realm.Realm
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Robolectric tests against the replacement API server, each starting from empty Realm and prefs. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        val port: Int by lazy { ApiServer().start() }
    }

    @Before
    fun resetApp() {
        Preferences.default.edit().clear().commit()
        ApiServer.pointAppAt(port)
        Realm.getDefaultInstance().use { it.executeTransaction { r -> r.deleteAll() } }
        idle()
    }

    /** Lets background work (HTTP on Rx threads) finish and runs what it posted to the main looper. */
    fun idle(rounds: Int = 10) = repeat(rounds) {
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
