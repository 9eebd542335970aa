package jp.co.solnevan.android.ponparemall.activity.search

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import jp.co.solnevan.android.ponparemall.MyPageTesting
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Helpers of the voice, detail-search, genre and shop-category tests. */
object BrowseTesting {
    /**
     * Runs the main looper until [done] holds, moving the clock on as a device's does, so that
     * animations end and the app's tap throttles (measured from boot) let taps through.
     */
    fun waitFor(what: String, seconds: Long = 30, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** The trimmed texts of each row of [list], top first. */
    fun rowTexts(list: RecyclerView): List<List<String>> = MyPageTesting.rows(list).map { row -> MyPageTesting.texts(row).map { it.trim() } }

    /** Taps the row of [list] that shows [text]. */
    fun tap(list: RecyclerView, text: String) {
        val row: View = MyPageTesting.rows(list).first { r -> MyPageTesting.texts(r).any { it.trim() == text } }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
