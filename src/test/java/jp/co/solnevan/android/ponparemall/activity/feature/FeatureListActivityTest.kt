/*
 * Checks the way from the home screen's "more" link for features to FeatureListActivity, and from
 * a tapped feature to WebViewActivity, with the stub servers reset before the test. The list
 * screen is built from the intent that the home screen really started, so the hand-off between the
 * two screens is tested too. The category names and the feature's id come from the stub Catalog,
 * so the assertions follow whatever data it serves.
 */
package jp.co.solnevan.android.ponparemall.activity.feature

import android.view.View
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.activity.app.HomeActivity
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.nextStarted
import jp.co.solnevan.android.ponparemall.activity.app.HomeShellTesting.text
import jp.co.solnevan.android.ponparemall.activity.app.findText
import jp.co.solnevan.android.ponparemall.activity.app.layOut
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServers
import stubs.server.Catalog

/** The features list, from the home screen's "more" link. */
@RunWith(RobolectricTestRunner::class)
class FeatureListActivityTest {

    @Before
    fun servers() {
        // Clears the recorded requests and server state, so nothing from an earlier test carries
        // over.
        StubServers.reset()
    }

    @Test
    fun homeMoreOpensTheServerCategoriesAndAFeatureOpensItsPage() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The features arrive from the stub server after setup, so the link is clicked only once
        // it has become visible.
        TestServers.waitUntil("the home features") { home.findViewById<View>(R.id.feature_more).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.feature_more).performClick()
        val intent = nextStarted(home)!!
        assertEquals(FeatureListActivity::class.java.name, intent.component!!.className)

        val list = Robolectric.buildActivity(FeatureListActivity::class.java, intent).setup().get()
        val (category, features) = Catalog.features[1]
        // When the second slot shows its category, the answer has arrived, so the first and third
        // slots can be checked without waiting.
        TestServers.waitUntil("the feature categories") { text(list, R.id.feature_category_select_name_2) == category }
        assertEquals(Catalog.features[0].first, text(list, R.id.feature_category_select_name_1))
        assertEquals(Catalog.features[2].first, text(list, R.id.feature_category_select_name_3))

        layOut(list)
        val feature = features[0]
        // The name's own view is not the clickable one, so the loop climbs through the parents
        // until it reaches the view that has a click listener, which is the whole feature row.
        var cassette: View = findText(list.window.decorView, feature.name)!!
        while (!cassette.hasOnClickListeners()) cassette = cassette.parent as View
        cassette.performClick()
        val page = nextStarted(list)!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // Only the prefix up to the feature's id and its trailing slash is checked, and anything
        // after that slash may vary.
        assertTrue(page.getStringExtra("URL")!!.startsWith("https://www.storefront.example/feature/${feature.id}/"))
    }
}
