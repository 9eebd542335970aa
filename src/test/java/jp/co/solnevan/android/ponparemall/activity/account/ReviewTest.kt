/*
 * Drives the purchase-history screen and the review screens it opens through Robolectric, against
 * the stub servers' shared state, and checks what the server stores after each post. Setup resets
 * the stub state, logs in, places one order and opens the history. It then waits until the order
 * row has its review label. Each test taps a review button with open(), fills the form, and
 * submits it with post(). post() waits for the review screen to finish and feeds its result code
 * back to the history, so the history reloads before the next step reads its labels.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import jp.co.solnevan.android.ponparemall.MyPageTesting
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.TestLogin
import jp.co.solnevan.android.ponparemall.TestServers
import jp.co.solnevan.android.ponparemall.widget.SelectReviewStarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServers

/** Item and shop reviews written, edited and deleted from the purchase history. */
@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every read sees the state object that the latest
     * StubServers.reset() made.
     */
    private val s get() = StubServers.state
    private val comment = "しっとりして使いやすい化粧水でした。また買います。"
    private lateinit var history: PurchaseHistoryActivity
    private lateinit var list: RecyclerView

    @Before fun memberWithAnOrder() {
        StubServers.reset()
        TestLogin.login(ctx)
        MyPageTesting.order(ctx, "moist-lotion")
        history = MyPageTesting.open(PurchaseHistoryActivity::class.java, Intent(ctx, PurchaseHistoryActivity::class.java))
        list = history.findViewById(R.id.purchase_history_list)
        // Blocks until the order row is drawn, so every test starts from a history that already
        // shows the order.
        label(R.id.text_item_review)
    }

    /** The label of [id] on the order's item row, once the history shows it. */
    private fun label(id: Int): String {
        // Reads the second row of the list; getOrNull and the null-safe chain keep the wait
        // polling while that row or its label is still missing or empty.
        TestServers.waitUntil("the order row") { MyPageTesting.rows(list).getOrNull(1)?.findViewById<TextView>(id)?.text?.isNotEmpty() == true }
        return MyPageTesting.rows(list)[1].findViewById<TextView>(id).text.toString()
    }

    /** Taps [button] on the item row and opens the review screen it starts; [loaded] tells when the review has come. */
    private fun open(button: Int, loaded: (AppCompatActivity) -> Boolean): Pair<Intent, AppCompatActivity> {
        label(R.id.text_item_review)
        // Always the second row, the same one label() waits for; the click must start an activity
        // for result, or nextStartedActivityForResult below is null.
        MyPageTesting.rows(list)[1].findViewById<View>(button).performClick()
        val intent = shadowOf(history).nextStartedActivityForResult.intent
        // The same intent is returned to the caller, because post() hands it back to the history
        // with receiveResult so the result is matched to this launch.
        val review = MyPageTesting.open(intent)
        TestServers.waitUntil("the review") { loaded(review) }
        return intent to review
    }

    /**
     * Clicks the n-th star image inside the star view; n runs from 1 to 5 and indexes resources at
     * n - 1, so n = 4 taps star_image_4, and 0 or 6 would throw.
     */
    private fun stars(screen: Activity, id: Int, n: Int) = screen.findViewById<SelectReviewStarView>(id).findViewById<View>(resources[n - 1]).performClick()
    private val resources = listOf(R.id.star_image_1, R.id.star_image_2, R.id.star_image_3, R.id.star_image_4, R.id.star_image_5)
    /**
     * The rating the star view currently holds, used to tell when a stored review has been loaded
     * into the form.
     */
    private fun value(screen: Activity, id: Int) = screen.findViewById<SelectReviewStarView>(id).value

    /** Posts the form and, when the screen closes, hands its result to the history. */
    private fun post(screen: Activity, intent: Intent, button: Int = R.id.post_review_button) {
        screen.findViewById<View>(button).performClick()
        // Delete asks for confirmation first: idling the main looper lets the dialog show, and
        // only its positive button sends the delete.
        if (button == R.id.delete_review_button) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        TestServers.waitUntil("the answer") { screen.isFinishing }
        // The result goes back with null data; only the result code reaches the history.
        shadowOf(history).receiveResult(intent, shadowOf(screen).resultCode, null)
    }

    /**
     * The review screen counts as loaded once the item name from the server is shown; the shop
     * check below works the same way with the shop name.
     */
    private fun itemLoaded(r: AppCompatActivity) = r.findViewById<TextView>(R.id.item_name).text == "高保湿化粧水 200ml"
    private fun shopLoaded(r: AppCompatActivity) = r.findViewById<TextView>(R.id.shop_name).text == "きれいドラッグ"

    @Test fun itemReviewIsWrittenEditedAndDeleted() {
        assertEquals("商品レビューを書く", label(R.id.text_item_review))
        // Declared with var so the edit step can reassign the intent and screen it opens.
        var (intent, review) = open(R.id.button_item_review, ::itemLoaded)
        // A new review has no delete button; it appears only when a stored review is edited.
        assertEquals(View.GONE, review.findViewById<View>(R.id.delete_review_button).visibility)
        stars(review, R.id.review_eval, 4)
        review.findViewById<EditText>(R.id.comment_text).setText(comment)
        post(review, intent)
        // single() also checks that exactly one review was stored, not one per tap.
        val stored = s.reviews.single()
        assertEquals(listOf<Any?>("moist-lotion", 4, comment), listOf(stored.item, stored.evaluate, stored.comment))
        // The history reloads after receiveResult; the label switching to its edit text shows the
        // review is known there.
        TestServers.waitUntil("the reload") { label(R.id.text_item_review) == "商品レビューを編集" }

        // Edit: the form shows the stored review.
        open(R.id.button_item_review) { itemLoaded(it) && value(it, R.id.review_eval) == 4 }.let { (i, r) -> intent = i; review = r }
        // The edit form is filled from the stored review, so the comment comes back unchanged.
        assertEquals(comment, review.findViewById<EditText>(R.id.comment_text).text.toString())
        stars(review, R.id.review_eval, 2)
        post(review, intent)
        // Still a single review: editing updates the stored one instead of adding a second.
        assertEquals(2, s.reviews.single().evaluate)

        // Waiting for the rating of 2 makes sure the edited review, not an older copy, is on
        // screen before it is deleted.
        open(R.id.button_item_review) { itemLoaded(it) && value(it, R.id.review_eval) == 2 }.let { (i, r) -> post(r, i, R.id.delete_review_button) }
        assertTrue(s.reviews.isEmpty())
        // After the delete the label returns to the write text of a fresh order.
        TestServers.waitUntil("the reload") { label(R.id.text_item_review) == "商品レビューを書く" }
        assertTrue(s.failures.isEmpty())
    }

    /**
     * Six rating axes on the shop form, against one on the item form.
     */
    private val shopStars = listOf(R.id.review_eval_1, R.id.review_eval_2, R.id.review_eval_3, R.id.review_eval_4, R.id.review_eval_5, R.id.review_eval_6)

    @Test fun shopReviewIsWrittenEditedAndDeleted() {
        assertEquals("ショップレビューを書く", label(R.id.text_shop_review))
        var (intent, review) = open(R.id.button_shop_review, ::shopLoaded)
        // n % 5 + 1 turns indexes 0..5 into ratings 1, 2, 3, 4, 5, 1, because stars() only takes 1
        // to 5.
        shopStars.forEachIndexed { n, id -> stars(review, id, n % 5 + 1) }
        review.findViewById<EditText>(R.id.comment_text).setText(comment)
        // Traced through the axis order: eval_5 = 5, eval_4 = 4, eval_1 = 1, eval_6 = 1, eval_3 =
        // 3, eval_2 = 2.
        post(review, intent)
        // The server keeps the ratings in its axis order: eval 5, 4, 1, 6, 3, 2.
        assertEquals(listOf(5, 4, 1, 1, 3, 2), s.reviews.single().values)
        // A shop review is stored with no item.
        assertEquals(null, s.reviews.single().item)
        TestServers.waitUntil("the reload") { label(R.id.text_shop_review) == "ショップレビューを編集" }

        // eval_6 holding 1 shows the stored ratings have reached the form before it is changed.
        open(R.id.button_shop_review) { shopLoaded(it) && value(it, R.id.review_eval_6) == 1 }.let { (i, r) -> intent = i; review = r }
        // Read back per axis in form order, the ratings are the ones set before, so the server's
        // reordering is undone when the form is filled.
        assertEquals(listOf(1, 2, 3, 4, 5, 1), shopStars.map { value(review, it) })
        // Only eval_6 changes; in the stored order it is the fourth value, which goes from 1 to 5.
        stars(review, R.id.review_eval_6, 5)
        post(review, intent)
        assertEquals(listOf(5, 4, 1, 5, 3, 2), s.reviews.single().values)

        open(R.id.button_shop_review) { shopLoaded(it) && value(it, R.id.review_eval_6) == 5 }.let { (i, r) -> post(r, i, R.id.delete_review_button) }
        assertTrue(s.reviews.isEmpty())
        assertTrue(s.failures.isEmpty())
    }

    private fun alert(): String {
        // Runs pending main-looper work so the dialog raised by the last click exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test fun reviewInputIsCheckedByTheAppThenByTheServer() {
        val (_, review) = open(R.id.button_item_review, ::itemLoaded)
        val text = review.findViewById<EditText>(R.id.comment_text)
        // Sets the comment, taps post and returns the dialog message. The screen stays open, so
        // tryPost can be called again on the same form.
        fun tryPost(c: String): String { text.setText(c); review.findViewById<View>(R.id.post_review_button).performClick(); return alert() }
        // With no rating chosen, the rating message wins even though the comment is valid, so the
        // rating is checked before the comment.
        assertEquals("評価を選択してください", tryPost(comment))
        stars(review, R.id.review_eval, 3)
        // Nineteen characters is one short of the twenty the message asks for.
        assertEquals("コメントは20文字以上で入力してください", tryPost("a".repeat(19)))
        // The remaining-count label shows that the 19-character comment is 1 short.
        assertEquals("あと1文字以上入力してください", review.findViewById<TextView>(R.id.remain_char_count).text.toString())
        // Twenty-five characters passes the length rule; a comment made only of spaces is still
        // refused.
        assertEquals("コメントに使用できない文字が含まれています", tryPost(" ".repeat(25)))
        // None of the three tries reached the review/post endpoint.
        assertTrue(s.requests("mypage.api", "review/post").isEmpty())

        // A link passes the app's checks; the server's input error is shown under the comment.
        text.setText("詳しい使い方は https://example.com/lotion を見てください")
        // No rating change is needed: the 3 stars from before are still set.
        review.findViewById<View>(R.id.post_review_button).performClick()
        val errors = review.findViewById<android.widget.LinearLayout>(R.id.comment_input_error_area)
        // The server's errors arrive asynchronously; the error area turning visible marks the
        // answer.
        TestServers.waitUntil("the server's answer") { errors.visibility == View.VISIBLE }
        assertEquals(listOf("URLは書けません"), MyPageTesting.texts(errors))
        // On a server input error the screen stays open for correction instead of finishing.
        assertFalse(review.isFinishing)

        // The shop review: every axis needs a rating, and its own input errors are listed the same way.
        val shop = open(R.id.button_shop_review, ::shopLoaded).second
        shop.findViewById<EditText>(R.id.comment_text).setText("https://example.com/shop のほうが安かったです")
        // Rates the first five axes and leaves eval_6 empty, so one missing axis is enough to
        // block the post.
        shopStars.dropLast(1).forEach { stars(shop, it, 5) }
        shop.findViewById<View>(R.id.post_review_button).performClick()
        assertEquals("評価を選択してください", alert())
        // With the last axis rated the post goes through to the server, which refuses the link.
        stars(shop, R.id.review_eval_6, 5)
        shop.findViewById<View>(R.id.post_review_button).performClick()
        val shopErrors = shop.findViewById<android.widget.LinearLayout>(R.id.comment_input_error_area)
        TestServers.waitUntil("the server's answer") { shopErrors.visibility == View.VISIBLE }
        assertEquals(listOf("URLは書けません"), MyPageTesting.texts(shopErrors))
        // Neither form stored anything, since every try was refused before or at the server.
        assertTrue(s.reviews.isEmpty())
    }
}
