/*
 * Shows and edits the signed-in user's review of one purchased item, identified by shop id, order
 * date and item id. The screen reads those three ids from the intent, wires its listeners, then
 * fetches the existing review; the fetch result decides whether the form is pre-filled and whether
 * delete is offered. Posting validates the form first, and deleting asks for confirmation first.
 * Post and delete share one outcome rule: success sets RESULT_OK and closes the screen, and
 * failure shows an error dialog. Any request still pending is cancelled in onPause.
 */
package jp.co.solnevan.android.ponparemall.activity.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.DeleteDialogFragment
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemReview
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.purchase.PurchaseService
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDeleteResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDetailResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewPostResponse
import jp.co.solnevan.android.ponparemall.ui.view.CustomScrollView
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import jp.co.solnevan.android.ponparemall.widget.SelectReviewStarView
import retrofit2.Call

/**
 * 商品レビュー画面
 */
class ItemReviewActivity : AbstractDrawerActivity() {
    /**
     * Intent extra keys; getIntent writes them and loadParameters reads them back, so the two must
     * stay in step.
     */
    companion object {
        private const val PARAM_SHOP_ID = "shopId"
        private const val PARAM_ORDER_DT = "orderDt"
        private const val PARAM_ITEM_ID = "itemId"

        /**
         * Builds the launch intent. All three ids are required because loadParameters gives up if
         * any extra is missing.
         */
        fun getIntent(context: Context, shopId: String, orderDt:String, itemId:String): Intent {
            return Intent(context, ItemReviewActivity::class.java).apply {
                putExtra(PARAM_SHOP_ID, shopId)
                putExtra(PARAM_ORDER_DT, orderDt)
                putExtra(PARAM_ITEM_ID, itemId)
            }
        }
    }

    override val scPageName: String get() {
        return ScItemReview(applicationContext).PAGE_NAME
    }

    override val headerTitleId: Int?
        get() = R.string.activity_item_review

    /**
     * Each call field is assigned only when its request starts. onPause checks isInitialized
     * because reading an unassigned lateinit field throws.
     */
    lateinit var reviewDetailCall: Call<ReviewDetailResponse>
    lateinit var reviewPostCall: Call<ReviewPostResponse>
    lateinit var reviewDeleteCall: Call<ReviewDeleteResponse>
    /**
     * Set once by loadParameters and reused unchanged for the detail, post and delete requests.
     */
    private lateinit var shopId: String
    private lateinit var orderDt: String
    private lateinit var itemId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_review)
        // If an id is missing, the layout stays visible, but no listeners are set and nothing is
        // loaded.
        if (!loadParameters()) return

        // Views are wired before the login check, so the form can react to input even while the
        // screen is sending the user to login.
        initViews()

        // When signed out, the screen goes to login and skips the fetch. After login,
        // onResumeAtLoginStateChanged does the loading.
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            transitionLogin(applicationContext)
            return
        }

        loadReview()
    }

    private fun loadParameters(): Boolean {
        // The elvis return leaves the function with false at the first null extra, so later fields
        // stay unassigned.
        shopId = intent?.getStringExtra(PARAM_SHOP_ID) ?: return false
        orderDt = intent?.getStringExtra(PARAM_ORDER_DT) ?: return false
        itemId = intent?.getStringExtra(PARAM_ITEM_ID) ?: return false
        return true
    }

    private fun initViews() {
        setScrollView()
        (findViewById<TextView>(R.id.item_name)).text = null

        // Updates the remaining-character hint after every edit, including the programmatic
        // setText done when a review is loaded.
        findViewById<EditText>(R.id.comment_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateRemainCharCountArea()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<CheckBox>(R.id.show_nickname_check).setOnClickListener {
            ScItemReview(applicationContext).sendAction(ScItemReview.Action.Nickname.name)
        }

        findViewById<TextView>(R.id.service_rule_link).setOnClickListener {
            ScItemReview(applicationContext).sendAction(ScItemReview.Action.ServiceRules.name)
            openUrlByBrowser(WebUrl.getAboutMallTerms(applicationContext))
        }

        findViewById<TextView>(R.id.guideline_link).setOnClickListener {
            ScItemReview(applicationContext).sendAction(ScItemReview.Action.Guidelines.name)
            openUrlByBrowser(WebUrl.getReviewGuideline(applicationContext))
        }

        findViewById<RelativeLayout>(R.id.post_review_button).setOnClickListener {
            ScItemReview(applicationContext).sendAction(ScItemReview.Action.Post.name)
            postReview()
        }

        findViewById<RelativeLayout>(R.id.delete_review_button).setOnClickListener {
            ScItemReview(applicationContext).sendAction(ScItemReview.Action.Delete.name)
            deleteReview()
        }

        // Runs once up front so the hint starts hidden for an empty field.
        updateRemainCharCountArea()

        // Passing null clears and hides the error area, so the form starts with no stale messages.
        showCommentInputError(null)
    }

    /**
     * If the user is still signed out on return, the screen closes; otherwise it fetches the
     * review again for the new session.
     */
    override fun onResumeAtLoginStateChanged() {
        super.onResumeAtLoginStateChanged()
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            finish()
        } else {
            loadReview()
        }

    }

    override fun onResume() {
        super.onResume()
        ScItemReview(applicationContext).sendState()
    }

    /**
     * Cancels only calls that were started, so a callback does not act after the screen has left
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (::reviewDetailCall.isInitialized) {
            reviewDetailCall.cancel()
        }
        if (::reviewPostCall.isInitialized) {
            reviewPostCall.cancel()
        }
        if (::reviewDeleteCall.isInitialized) {
            reviewDeleteCall.cancel()
        }
    }

    /**
     * A canceled result for request code 4 closes this screen. Other codes and results are passed
     * to the superclass only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
        }
    }

    /**
     * Shows how many characters are still needed to reach the 20 minimum. The hint appears only
     * for lengths 1 to 19, and it is hidden for an empty field or for 20 or more characters.
     */
    private fun updateRemainCharCountArea() {
        val count = findViewById<EditText>(R.id.comment_text).length()
        if (1 > count || 19 < count) {
            findViewById<LinearLayout>(R.id.remain_char_count_area).visibility = View.GONE
        } else {
            // Example: with 7 characters typed, 20 - 7 = 13 is put into the message.
            findViewById<TextView>(R.id.remain_char_count).text =
                    String.format(getString(R.string.label_review_comment_char_msg_2), 20 - count)
            findViewById<LinearLayout>(R.id.remain_char_count_area).visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the error area from scratch with one red 13dip TextView per error message. A null
     * or empty list hides the area.
     */
    private fun showCommentInputError(inputErrors: List<ResponseBase.ErrorInfo>?) {
        // Views from the previous call are removed first, so repeated failures do not stack up old
        // messages.
        findViewById<LinearLayout>(R.id.comment_input_error_area).removeAllViews()
        if (!inputErrors.isNullOrEmpty()) {
            for (info in inputErrors) {
                val textView = TextView(applicationContext)
                textView.text = info.message
                textView.setTextColor(resources.getColor(R.color.main_red_text, null))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                findViewById<LinearLayout>(R.id.comment_input_error_area).addView(textView)
            }
            findViewById<LinearLayout>(R.id.comment_input_error_area).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.comment_input_error_area).visibility = View.GONE
        }
    }

    /**
     * The returned call is stored so onPause can cancel it. Item image data is requested at the
     * S64 size.
     */
    private fun loadReview() {
        val service = PurchaseService(applicationContext)
        reviewDetailCall = service.getReviewDetailCaller(
                shopId,
                orderDt,
                itemId,
                ImageSize.S64,
                createReviewDetailCallback()
        )
    }

    /**
     * All three outcomes dismiss progress first. An invalid token sends the user to login, and a
     * network failure shows error dialog 1.
     */
    private fun createReviewDetailCallback(): AuthModelCallback<ReviewDetailResponse> {
        return object : AuthModelCallback<ReviewDetailResponse>() {
            override fun onResponse(response: ReviewDetailResponse) {
                dismissProgress()

                if (response.hasError) {
                    showApiErrorDialog(1, response.errors)
                    return
                }

                (findViewById<TextView>(R.id.item_name)).text = response.itemName
                // The image is drawn into a 60x60 target, with the top_err drawable as the
                // fallback.
                PicassoUtil.loadUriInside(
                        response.itemImageUrl,
                        findViewById(R.id.item_image),
                        60, 60, R.drawable.top_err
                )

                // If the review-completed flag is on, the form shows the saved rating, comment and
                // nickname choice, and delete becomes available. Otherwise the form is reset to a
                // blank new review.
                if (response.itemReviewCompFlg == ApiFlag.On.stringValue) {
                    // A null saved rating becomes 0, which validateForPost treats as no rating
                    // selected.
                    findViewById<SelectReviewStarView>(R.id.review_eval).value = response.itemEvaluateValue?.toInt() ?:0
                    findViewById<EditText>(R.id.comment_text).setText(response.itemEvaluateComment)
                    findViewById<CheckBox>(R.id.show_nickname_check).isChecked = response.nicknameDispFlg == ApiFlag.On.stringValue
                    findViewById<RelativeLayout>(R.id.delete_review_button).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.delete_review_msg).visibility = View.VISIBLE
                } else {
                    findViewById<SelectReviewStarView>(R.id.review_eval).value = 0
                    findViewById<EditText>(R.id.comment_text).text = null
                    // New reviews default to showing the nickname.
                    findViewById<CheckBox>(R.id.show_nickname_check).isChecked = true
                    findViewById<RelativeLayout>(R.id.delete_review_button).visibility = View.GONE
                    findViewById<TextView>(R.id.delete_review_msg).visibility = View.GONE
                }
            }

            override fun onInvalidToken(response: ReviewDetailResponse) {
                dismissProgress()
                transitionLogin(applicationContext)
            }

            override fun onFailure(t: Throwable?) {
                dismissProgress()
                showApiErrorDialog(1)
            }
        }
    }

    /**
     * Nothing is sent unless validation passes. The nickname choice, star value and comment text
     * are read from the views at the moment of the tap.
     */
    private fun postReview() {
        if (!validateForPost()) return
        val service = PurchaseService(applicationContext)
        val showNickName = findViewById<CheckBox>(R.id.show_nickname_check).isChecked
        val rating = findViewById<SelectReviewStarView>(R.id.review_eval).value
        val comment = findViewById<EditText>(R.id.comment_text)
        reviewPostCall = service.getReviewPostCaller(
                shopId,
                orderDt,
                itemId,
                showNickName,
                itemEvaluateValue = rating,
                itemEvaluateComment = comment.text.toString(),
                callback = createReviewPostCallback()
        )
    }

    /**
     * Checks run in order, and the first failure shows its own alert and stops. First, a missing
     * rating (value 0) or an empty comment fails. Next, a comment shorter than 20 or longer than
     * 1000 characters fails. Last, a comment of whitespace only fails.
     */
    private fun validateForPost(): Boolean {
        // 未入力
        if (findViewById<SelectReviewStarView>(R.id.review_eval).value == 0
                || !(findViewById<EditText>(R.id.comment_text).length() > 0)
        ) {
            showAlertDialog(2, resources.getString(R.string.label_review_require_error))
            return false
        }
        // 文字数範囲外
        val count = findViewById<EditText>(R.id.comment_text).length()
        // Example: 19 characters fail and 20 pass; 1000 characters pass and 1001 fail.
        if (20 > count || 1000 < count) {
            showAlertDialog(2, resources.getString(R.string.label_review_comment_hint))
            return false
        }
        // 空
        val comment = findViewById<EditText>(R.id.comment_text)
        // A length check alone would let 20 or more spaces through, so this check rejects
        // whitespace-only text.
        if (comment.text.isNullOrBlank()) {
            showAlertDialog(2, resources.getString(R.string.label_review_comment_check_error))
            return false
        }
        return true
    }

    /**
     * On success, RESULT_OK is set and the screen closes. If every returned error code is in the
     * input-error set, the messages are shown under the comment along with an alert; any other
     * error uses the generic API error dialog.
     */
    private fun createReviewPostCallback(): AuthModelCallback<ReviewPostResponse> {
        return object : AuthModelCallback<ReviewPostResponse>() {
            override fun onResponse(response: ReviewPostResponse) {
                dismissProgress()

                if (response.hasError) {
                    if (checkOnlyInputError(response.errors)) {
                        showCommentInputError(response.errors)
                        showAlertDialog(2, resources.getString(R.string.label_review_comment_check_error))
                    } else {
                        showApiErrorDialog(2, response.errors)
                    }
                    return
                }

                // The result is set before finish so that the launching screen receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onInvalidToken(response: ReviewPostResponse) {
                dismissProgress()
                transitionLogin(applicationContext)
            }

            override fun onFailure(t: Throwable?) {
                dismissProgress()
                showApiErrorDialog(2)
            }
        }
    }

    /**
     * Returns true only when every error's code is one of the four listed. A null list gives
     * false, and an empty list gives true because all holds vacuously.
     */
    private fun checkOnlyInputError(errors: List<ResponseBase.ErrorInfo>?): Boolean {
        return errors?.all { info ->
            val list: MutableList<String> = mutableListOf()
            list.add("E11-MAPI1329")
            list.add("E30-MAPI1331")
            list.add("E30-MAPI1333")
            list.add("E30-MAPI1335")
            list.contains(info.code)
        }?: false
    }

    /**
     * The delete request starts only from the dialog's positive button, with the same three ids
     * and a fixed true argument. Cancelling the dialog sends nothing.
     */
    private fun deleteReview() {
        val message = resources.getString(R.string.msg_delete_review)
        val deleteLabel = resources.getString(R.string.label_delete)
        val cancelLabel = resources.getString(R.string.label_cancel)
        val builder = DeleteDialogFragment.newInstance(
                "",
                message,
                deleteLabel,
                cancelLabel
        )
        builder.setListener(object : DeleteDialogFragment.OnClickPositiveListener {
            override fun onClickPositive() {
                val service = PurchaseService(applicationContext)
                reviewDeleteCall = service.getReviewDeleteCaller(
                        shopId,
                        orderDt,
                        itemId,
                        true,
                        callback = createReviewDeleteCallback()
                )
            }
        })
        builder.show(supportFragmentManager, "")
    }

    /**
     * Success and failure are handled the same way as posting: RESULT_OK and close on success, and
     * error dialog 2 for API errors or network failure.
     */
    private fun createReviewDeleteCallback(): AuthModelCallback<ReviewDeleteResponse> {
        return object : AuthModelCallback<ReviewDeleteResponse>() {
            override fun onResponse(response: ReviewDeleteResponse) {
                dismissProgress()

                if (response.hasError) {
                    showApiErrorDialog(2, response.errors)
                    return
                }

                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onInvalidToken(response: ReviewDeleteResponse) {
                dismissProgress()
                transitionLogin(applicationContext)
            }

            override fun onFailure(t: Throwable?) {
                dismissProgress()
                showApiErrorDialog(2)
            }
        }
    }

    /**
     * When the scroll view reports a resize while the comment field has focus, it scrolls so that
     * the bottom of the nickname checkbox lines up with the bottom of the visible area.
     */
    private fun setScrollView() {

        (findViewById<CustomScrollView>(R.id.scrollview)).resizeDetectionListener = { info ->
            val (_, height) = info.size
            // 現在のスクロール位置
            val (_, scrollY) = info.scrollOffset
            // 対象のViewの座標を取得
            val moveTopY: Int?
            moveTopY = if (currentFocus == findViewById<EditText>(R.id.comment_text)) {
                (findViewById<LinearLayout>(R.id.content_area).y + findViewById<CheckBox>(R.id.show_nickname_check).top + findViewById<CheckBox>(R.id.show_nickname_check).height).toInt()
            } else {
                // With focus anywhere else, no target is set and the view is left where it is.
                null
            }

            moveTopY?.let {
                // Example: target 1500, scrollY 600 and visible height 800 give 1500 - 600 - 800 =
                // 100, a downward scroll of 100.
                val scrollBy = it - scrollY - height
                // Positive or zero distances scroll smoothly. Negative distances, where the target
                // is already above the visible bottom, jump at once.
                when{
                    scrollBy >= 0 -> (findViewById<CustomScrollView>(R.id.scrollview)).smoothScrollBy(0, scrollBy)
                    else ->(findViewById<CustomScrollView>(R.id.scrollview)).scrollBy(0, scrollBy)
                }
            }
        }

    }

}
