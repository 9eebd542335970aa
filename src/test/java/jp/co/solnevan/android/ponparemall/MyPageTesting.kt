package jp.co.solnevan.android.ponparemall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of issue 7 (favourites, footprints, purchases, reviews, coupons). */
object MyPageTesting {
    /** Opens [type] with [intent] as Android would: created, started, resumed and laid out. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().visible().get()

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): AppCompatActivity = open(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent)

    /** Picks the drawer item [menuId] on [host] and opens the screen it starts. */
    fun fromDrawer(host: AbstractDrawerActivity, menuId: Int): AppCompatActivity {
        val nav = host.findViewById<NavigationView>(R.id.navigation_view)
        host.onNavigationItemSelected(nav.menu.findItem(menuId))
        return open(shadowOf(host).nextStartedActivity)
    }

    /** The texts a user sees under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Lays out [list] tall enough to bind every row, and returns the rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
