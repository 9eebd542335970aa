package jp.co.solnevan.android.ponparemall.activity.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Small helpers of the home, drawer, notice and settings tests. */
object HomeShellTesting {
    /** Runs the main looper for [ms] of simulated time. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** The class name of the next activity [activity] started (and takes it off the list). */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}

/** The first TextView under [root] showing exactly [text], or null. */
fun findText(root: android.view.View, text: String): TextView? = when (root) {
    is TextView -> root.takeIf { it.text.toString() == text }
    is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Lays [activity]'s window out at a phone's size, so lists bind their rows as on a screen. */
fun layOut(activity: Activity) {
    val root = activity.window.decorView
    root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
}
