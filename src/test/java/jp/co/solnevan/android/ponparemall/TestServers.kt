package jp.co.solnevan.android.ponparemall

import android.os.Looper
import java.io.File
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Starts the replacement servers of stubs/ (once per JVM): the test host does, before the app starts. */
object TestServers {
    fun start() {
        StubServers.start(File(System.getProperty("stub.truststore")))
    }

    /**
     * Runs the main looper until [done] holds: answers from the servers arrive on OkHttp's threads
     * and are handed to the main thread, as on a device.
     */
    fun waitUntil(what: String, seconds: Long = 30, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }
}
