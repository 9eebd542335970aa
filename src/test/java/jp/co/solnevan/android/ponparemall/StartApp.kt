package jp.co.solnevan.android.ponparemall

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import stubs.server.StubServers

/**
 * The start command (README): does the host's part and no more. It launches the manifest's
 * launcher activity, lets each screen route on, and for every screen reached prints the
 * activity's name and the texts it shows and saves a screenshot under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's width on a tall screen, so that a screenshot holds a whole screen's sections.
@Config(qualifiers = "w360dp-h2600dp")
class StartApp {

    @Test
    fun start() {
        // A first start, then a second one, as a user who opens the app again.
        for (start in listOf("first start", "second start")) {
            println("==== $start")
            val context = RuntimeEnvironment.getApplication()
            var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            var screen = 0
            while (intent != null && screen < 3) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                settle()
                show(activity, start, ++screen)
                intent = shadowOf(activity).nextStartedActivity
            }
        }
    }

    /**
     * Waits in real time until the screen's requests have settled: the servers have had no new
     * request for [QUIET_MS] while the main looper took up the answers (30 s at the most).
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 30_000
        var seen = -1
        var quietSince = 0L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val count = StubServers.state.requests.size
            if (count != seen) {
                seen = count
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return
            }
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity, start: String, number: Int) {
        println("== screen $number: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("   $it") }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshot.dir")).apply { mkdirs() }
        val file = File(dir, "${start.replace(' ', '-')}-$number-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: $file")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val QUIET_MS = 1500L
    }
}
