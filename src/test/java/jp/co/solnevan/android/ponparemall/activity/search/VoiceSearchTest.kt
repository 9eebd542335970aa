/*
 * Follows a voice search end to end. The mike icon asks for the record-audio permission, and
 * granting it starts the speech screen for a result. The shadow recognizer's results then finish
 * that screen and start the keyword screen with the best candidate as its keyword extra. Reopened
 * with that extra, the keyword screen starts the result screen at once. Each hand-off is replayed
 * from Robolectric's record of started activities. The second test checks that the speech screen
 * mutes the music stream while listening and that the earlier level is back once it is closed and
 * destroyed.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.speech.SpeechRecognizer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.item.ItemDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.server.StubServers

/** A spoken keyword searched from the keyword screen's mike; a result row opens the item. */
@RunWith(RobolectricTestRunner::class)
class VoiceSearchTest {

    @Test
    fun spokenKeywordSearchesAndARowOpensItsItem() {
        val keyword = MyPageTesting.open(KeywordSearchActivity::class.java)
        keyword.findViewById<View>(R.id.voice_icon).performClick()
        // The platform asks for the microphone; the user grants it.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(keyword).lastRequestedPermission.requestedPermissions.single())
        shadowOf(keyword.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The shadow grant does not call the activity back, so the permission callback is invoked
        // by hand with the granted result, as the platform would after the dialog.
        keyword.onRequestPermissionsResult(101, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val mike = shadowOf(keyword).nextStartedActivityForResult
        assertEquals(33, mike.requestCode)

        val speech = MyPageTesting.open(mike.intent)
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(View.VISIBLE, speech.findViewById<View>(R.id.what_are_you_looking).visibility)
        // The recognizer hands its candidates to the screen's listener, best first.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("キッチン", "キッチンばさみ")) })
        assertTrue(speech.isFinishing)
        val spoken = shadowOf(speech).nextStartedActivity
        assertEquals("キッチン", spoken.getStringExtra("keyword"))

        // The keyword screen searches the spoken word at once.
        val keyword2 = MyPageTesting.open(spoken)
        val result = MyPageTesting.open(shadowOf(keyword2).nextStartedActivity)
        assertEquals(listOf("IH炊飯器 5.5合"), SearchTests.shownItems(result, 1))
        val request = StubServers.state.requests("itemsearch", "/search").last()
        // Here the search sends inStockFlg "1", while the custom-scheme link without a stock
        // parameter sends "0".
        assertEquals("キッチン" to "1", request["keywordAnd"] to request["inStockFlg"])

        val row = MyPageTesting.rows(result.findViewById<RecyclerView>(R.id.search_result_list))[1]
        // Item pages open at most once a second, counted from boot (RunThrottle): Robolectric's clock
        // starts at 0.1 s, where a device has long been up.
        BrowseTesting.waitFor("a second since boot") { SystemClock.elapsedRealtime() > 1500 }
        row.performClick()
        val detail = shadowOf(result).nextStartedActivityForResult
        assertEquals(ItemDetailActivity::class.java.name, detail.intent.component?.className)
        assertEquals(5, detail.requestCode)
        assertEquals("denki-plaza" to "rice-cooker", detail.intent.getStringExtra("shopUrl") to detail.intent.getStringExtra("itemManageId"))
    }

    @Test
    fun closingTheMikeGivesBackTheMusicVolume() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        // Level 7 is set before the screen opens, so a restored level can be told apart from the
        // muted 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        val speech = Robolectric.buildActivity(SpeechInputActivity::class.java).setup()
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC)) // silent while listening
        speech.get().findViewById<View>(R.id.mike_close).performClick()
        // The whole close, pause, stop and destroy sequence runs before the check, so restoring
        // the level at any of those steps passes.
        speech.pause().stop().destroy()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
