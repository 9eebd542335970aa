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
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScShopReview
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.purchase.PurchaseService
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDeleteResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewDetailResponse
import jp.co.solnevan.android.ponparemall.network.purchase.response.ReviewPostResponse
import jp.co.solnevan.android.ponparemall.ui.view.CustomScrollView
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.widget.SelectReviewStarView
import retrofit2.Call

/**
 * 店舗レビュー画面
 *
 * @see #loadReview
 * @see #createReviewPostCallback
 * @see #postReview
 * @see #getIntent
 */
class ShopReviewActivity : AbstractDrawerActivity() {

    // ¥¥¥¥¥ Override methods ¥¥¥¥¥

    override val scPageName: String get() = ScShopReview(applicationContext).PAGE_NAME

    override val headerTitleId: Int? = R.string.activity_shop_review

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Display the view
        setContentView(R.layout.activity_shop_review)
        // Load the parameters from Intent
        if (!loadParameters()) {
            // Every request reads shopId, and that lateinit is set only in loadParameters.
            // Stopping here keeps views from being wired and keeps loadReview from running without
            // an ID.
            return
        }
        // Initialize views
        initViews()

        // Check the login state
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            // Transition to Login View
            transitionLogin(applicationContext)
        } else {
            // Views are initialized before this branch, so the form is ready when the review
            // detail response fills it.
            loadReview()
        }
    }

    /**
     * Load the parameters from Intent
     * @return `true` if the parameters were got correctly.
     */
    private fun loadParameters(): Boolean {
        with(intent ?: return false) {
            // A missing extra makes the whole load fail. getIntent always supplies it.
            shopId = getStringExtra(PARAM_SHOP_ID) ?: return false
        }
        return true
    }

    /**
     * Initialize views
     */
    private fun initViews() {
        // Set the scroll view's behavior
        setScrollView()

        // The shop name stays empty until the detail response supplies it.
        findViewById<TextView>(R.id.shop_name).text = null

        // Comment text
        findViewById<EditText>(R.id.comment_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // This also runs after the programmatic setText calls when a review loads, so the
                // hint always matches the current text.
                updateRemainCharCountArea()
            }
        })

        // Show nickname check
        findViewById<CheckBox>(R.id.show_nickname_check).setOnClickListener {
            // Send ScAction
            ScShopReview(applicationContext).sendAction(ScShopReview.Action.Nickname.name)
        }

        // Service rule link
        findViewById<TextView>(R.id.service_rule_link).setOnClickListener {
            // Send ScAction
            ScShopReview(applicationContext).sendAction(ScShopReview.Action.ServiceRules.name)
            // Show Web view
            openUrlByBrowser(WebUrl.getAboutMallTerms(applicationContext))
        }

        // Guideline link
        findViewById<TextView>(R.id.guideline_link).setOnClickListener {
            // Send ScAction
            ScShopReview(applicationContext).sendAction(ScShopReview.Action.Guidelines.name)
            // Show Web view
            openUrlByBrowser(WebUrl.getReviewGuideline(applicationContext))
        }

        // Post button
        findViewById<RelativeLayout>(R.id.post_review_button).setOnClickListener {
            // Send ScAction
            ScShopReview(applicationContext).sendAction(ScShopReview.Action.Post.name)
            // Post review
            postReview()
        }

        // Delete button
        findViewById<RelativeLayout>(R.id.delete_review_button).setOnClickListener {
            // Send ScAction
            ScShopReview(applicationContext).sendAction(ScShopReview.Action.Delete.name)
            // Confirm the delete, and get the confirm dialog callback
            deleteReview()
        }

        // Update the display of remain char count
        updateRemainCharCountArea()
        // Clear comment input error
        showCommentInputError(null)
    }

    /**
     * A implementation to execute something when this view is resumed after login state is changed.
     */
    override fun onResumeAtLoginStateChanged() {
        // After a login change, a valid login reloads the review for the possibly different
        // account. Otherwise the screen closes.
        super.onResumeAtLoginStateChanged()

        // Finish this Activity if the login state became invalid
        if (AccountUtil.isStatusLogin(applicationContext)) {
            // Display the contents
            loadReview()
        } else {
            // Finish this Activity
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Send ScState
        ScShopReview(applicationContext).sendState()
    }

    override fun onPause() {
        super.onPause()

        // Cancellation of requests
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code combined with a cancelled result closes the screen. Any other
        // result leaves it open.
        if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            // Finish this Activity
            finish()
        }
    }

    /**
     * Update the display of remain char count
     */
    private fun updateRemainCharCountArea() {
        val commentLength = findViewById<EditText>(R.id.comment_text).length()
        // The hint is shown only for 1 to 19 characters, the range where a comment exists but is
        // still below the 20 character minimum that validateForPost enforces. An empty field or
        // one of 20 or more characters hides it.
        if (1 > commentLength || 19 < commentLength) {
            findViewById<LinearLayout>(R.id.remain_char_count_area).visibility = View.GONE
            return
        }

        // Set remain char count label
        val labelRemainCharFormat = getString(R.string.label_review_comment_char_msg_2)
        // The 20 must match the minimum length in validateForPost. For example, 7 typed characters
        // display 13.
        val notEnoughCharLength = 20 - commentLength
        val labelRemainChar = String.format(labelRemainCharFormat, notEnoughCharLength)
        findViewById<TextView>(R.id.remain_char_count).text = labelRemainChar

        findViewById<LinearLayout>(R.id.remain_char_count_area).visibility = View.VISIBLE
    }

    /**
     * Display the Guide message for comment
     * @param errors The errors of the API response.
     */
    private fun showCommentInputError(errors: List<ResponseBase.ErrorInfo>?) {
        // Clear the current errors
        findViewById<LinearLayout>(R.id.comment_input_error_area).removeAllViews()

        // No need to show errors
        if (errors == null || errors.isEmpty()) {
            // Hide the error area
            findViewById<LinearLayout>(R.id.comment_input_error_area).visibility = View.GONE
            return
        }

        // Make and add error views
        val errorTextColor = resources.getColor(R.color.main_red_text, null)
        // Each error message gets its own 13dip red line, in response order.
        for (error in errors) {
            val inputError = TextView(applicationContext)
            inputError.text = error.message
            inputError.setTextColor(errorTextColor)
            inputError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            findViewById<LinearLayout>(R.id.comment_input_error_area).addView(inputError)
        }

        // Display the error area
        findViewById<LinearLayout>(R.id.comment_input_error_area).visibility = View.VISIBLE
    }

    /**
     * Load the stored review
     */
    private fun loadReview() {
        val purchaseService = PurchaseService(applicationContext)

        reviewDetailCall = purchaseService.getReviewDetailCaller(shopId = shopId, callback = createReviewDetailCallback())
    }

    /**
     * Create the review detail API callback
     * @return The callback
     */
    private fun createReviewDetailCallback(): AuthModelCallback<ReviewDetailResponse> =
            object : AuthModelCallback<ReviewDetailResponse>() {
                override fun onResponse(response: ReviewDetailResponse) {
                    // Dismiss the progress
                    dismissProgress()

                    // Request had a failure
                    if (response.hasError) {
                        // On an error the form keeps the values set in initViews, and the delete
                        // button keeps its layout visibility.
                        showApiErrorDialog(1, response.errors)
                        return
                    }

                    // Set the shop name
                    findViewById<TextView>(R.id.shop_name).text = response.shopName

                    // Already reviewed
                    if (response.shopReviewCompFlg == ApiFlag.On.stringValue) {
                        // Set review values
                        findViewById<SelectReviewStarView>(R.id.review_eval_1).value = response.shopEvalInfoList?.get(2)?.evaluateValue?.toInt() ?: 0
                        // Each star view reads a fixed slot of shopEvalInfoList: eval_1 reads slot
                        // 2 (line above), eval_2 slot 5, eval_3 slot 4, eval_4 slot 1, eval_5 slot
                        // 0 and eval_6 slot 3. A non-null list needs at least six entries, because
                        // get throws on a shorter one. A null list or a null value shows 0 stars.
                        findViewById<SelectReviewStarView>(R.id.review_eval_2).value = response.shopEvalInfoList?.get(5)?.evaluateValue?.toInt() ?: 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_3).value = response.shopEvalInfoList?.get(4)?.evaluateValue?.toInt() ?: 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_4).value = response.shopEvalInfoList?.get(1)?.evaluateValue?.toInt() ?: 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_5).value = response.shopEvalInfoList?.get(0)?.evaluateValue?.toInt() ?: 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_6).value = response.shopEvalInfoList?.get(3)?.evaluateValue?.toInt() ?: 0
                        findViewById<EditText>(R.id.comment_text).setText(response.shopEvaluateComment)
                        findViewById<CheckBox>(R.id.show_nickname_check).isChecked = response.nicknameDispFlg == ApiFlag.On.stringValue
                        // Set delete button
                        findViewById<RelativeLayout>(R.id.delete_review_button).visibility = View.VISIBLE
                        // The delete controls appear only when a stored review exists, so
                        // deleteReview is reachable only for an existing review.
                        findViewById<TextView>(R.id.delete_review_msg).visibility = View.VISIBLE
                    } else {
                        // Initialize values
                        findViewById<SelectReviewStarView>(R.id.review_eval_1).value = 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_2).value = 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_3).value = 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_4).value = 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_5).value = 0
                        findViewById<SelectReviewStarView>(R.id.review_eval_6).value = 0
                        findViewById<EditText>(R.id.comment_text).setText(null)
                        // A new review defaults to showing the nickname. An existing one uses the
                        // stored nickname flag.
                        findViewById<CheckBox>(R.id.show_nickname_check).isChecked = true
                        // Hide delete button
                        findViewById<RelativeLayout>(R.id.delete_review_button).visibility = View.GONE
                        findViewById<TextView>(R.id.delete_review_msg).visibility = View.GONE
                    }
                }

                override fun onInvalidToken(response: ReviewDetailResponse) {
                    // Dismiss the progress
                    dismissProgress()
                    // Login again
                    transitionLogin(applicationContext)
                }

                override fun onFailure(t: Throwable?) {
                    // Dismiss the progress
                    dismissProgress()
                    // Show a error dialog
                    showApiErrorDialog(1)
                }
            }

    /**
     * Post the review
     */
    private fun postReview() {
        // Validate inputs
        if (!validateForPost()) {
            return
        }

        // The list order here is slot 0 to 5 of shopEvalInfoList: eval_5, eval_4, eval_1, eval_6,
        // eval_3, eval_2. It must stay the exact inverse of the mapping used when loading, or
        // ratings come back in the wrong categories.
        val evaluateList = mutableListOf<Int>()
        with(findViewById<SelectReviewStarView>(R.id.review_eval_5)) {
            val evaluate = this.value
            evaluateList.add(evaluate)
        }
        with(findViewById<SelectReviewStarView>(R.id.review_eval_4)) {
            val evaluate = this.value
            evaluateList.add(evaluate)
        }
        with(findViewById<SelectReviewStarView>(R.id.review_eval_1)) {
            val evaluate = this.value
            evaluateList.add(evaluate)
        }
        with(findViewById<SelectReviewStarView>(R.id.review_eval_6)) {
            val evaluate = this.value
            evaluateList.add(evaluate)
        }
        with(findViewById<SelectReviewStarView>(R.id.review_eval_3)) {
            val evaluate = this.value
            evaluateList.add(evaluate)
        }
        with(findViewById<SelectReviewStarView>(R.id.review_eval_2)) {
            val evaluate = this.value
            evaluateList.add(evaluate)
        }
        val purchaseService = PurchaseService(applicationContext)

        reviewPostCall = purchaseService.getReviewPostCaller(
                shopId = shopId,
                nicknameDispFlag = findViewById<CheckBox>(R.id.show_nickname_check).isChecked,
                shopEvaluateValueList = evaluateList,
                shopEvaluateComment = findViewById<EditText>(R.id.comment_text).text.toString(),
                callback = createReviewPostCallback())
    }

    /**
     * Validate for post
     * @return true if succeeded, and show the alert dialog if failed
     */
    private fun validateForPost(): Boolean {
        // ratings
        if (0 == findViewById<SelectReviewStarView>(R.id.review_eval_1).value ||
                0 == findViewById<SelectReviewStarView>(R.id.review_eval_2).value ||
                0 == findViewById<SelectReviewStarView>(R.id.review_eval_3).value ||
                0 == findViewById<SelectReviewStarView>(R.id.review_eval_4).value ||
                0 == findViewById<SelectReviewStarView>(R.id.review_eval_5).value ||
                0 == findViewById<SelectReviewStarView>(R.id.review_eval_6).value ||
                0 >= findViewById<EditText>(R.id.comment_text).length()) {
            showAlertDialog(2,
                    resources.getString(R.string.label_review_require_error))
            return false
        }
        // Comment text
        val commentLength = findViewById<EditText>(R.id.comment_text).length()
        // The comment must be 20 to 1000 characters. An empty field was already rejected above
        // with the "required" message, so it never reaches this check.
        if (20 > commentLength || 1000 < commentLength) {
            showAlertDialog(2,
                    resources.getString(R.string.label_review_comment_hint))
            return false
        }
        val comment = findViewById<EditText>(R.id.comment_text).text
        // This runs after the length check, so a 25-space comment passes the length rule but is
        // rejected here as blank.
        if (comment == null || comment.isBlank()) {
            showAlertDialog(2,
                    resources.getString(R.string.label_review_comment_check_error))
            return false
        }
        return true
    }

    /**
     * Create the review post API callback
     * @return The callback
     */
    private fun createReviewPostCallback(): AuthModelCallback<ReviewPostResponse> =
            object : AuthModelCallback<ReviewPostResponse>() {
                // Input-only errors are listed under the comment field and the screen stays open
                // for editing. Any other error is shown only in the API error dialog.
                override fun onResponse(response: ReviewPostResponse) {
                    // Dismiss the progress
                    dismissProgress()

                    // Request had a failure
                    if (response.hasError) {
                        // Only error for inputs
                        if (checkOnlyInputError(response.errors)) {
                            // Set the input errors
                            showCommentInputError(response.errors)
                            // Display a error dialog
                            showAlertDialog(2,
                                    resources.getString(R.string.label_review_comment_check_error))
                        } else {
                            // Show error dialog
                            showApiErrorDialog(2, response.errors)
                        }
                    } else {
                        // Return the result and finish
                        setResult(Activity.RESULT_OK)
                        // RESULT_OK tells the caller that the review changed. Post and delete both
                        // finish this way only on a response without errors.
                        finish()
                    }
                }

                override fun onInvalidToken(response: ReviewPostResponse) {
                    // Dismiss the progress
                    dismissProgress()
                    // Login again
                    transitionLogin(applicationContext)
                }

                override fun onFailure(t: Throwable?) {
                    // Dismiss the progress
                    dismissProgress()
                    // Show a error dialog
                    showApiErrorDialog(2)
                }
            }

    /**
     * Check only a input error
     * @return true if error is only input error.
     */
    private fun checkOnlyInputError(errors: List<ResponseBase.ErrorInfo>?): Boolean {
        // A null list counts as "not only input errors", so the generic API dialog is shown. An
        // empty list returns true, because no code fails the membership test.
        if (errors != null) {
            val inputErrorCodes: MutableList<String> = mutableListOf()
            inputErrorCodes.add("E11-MAPI1327")
            inputErrorCodes.add("E30-MAPI1330")
            inputErrorCodes.add("E30-MAPI1332")
            inputErrorCodes.add("E30-MAPI1334")
            for (error in errors) {
                // A single code outside the input-error set sends the whole response to the
                // generic error dialog.
                if (!inputErrorCodes.contains(error.code)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Delete the review
     */
    private fun deleteReview() {
        // Show a confirmation dialog
        DeleteDialogFragment.newInstance("",
                resources.getString(R.string.msg_delete_review),
                resources.getString(R.string.label_delete),
                resources.getString(R.string.label_cancel))
                .apply {
                    setListener(object : DeleteDialogFragment.OnClickPositiveListener {
                        override fun onClickPositive() {
                            // The delete request is sent only after the positive button is
                            // pressed. Cancelling the dialog sends nothing.
                            reviewDeleteCall = PurchaseService(applicationContext).getReviewDeleteCaller(
                                    shopId = shopId,
                                    shopReviewDeleteFlg = true,
                                    callback = createReviewDeleteCallback())
                        }
                    })
                }
                .show(supportFragmentManager, "")
    }

    /**
     * Create the review delete API callback
     * @return The callback
     */
    private fun createReviewDeleteCallback(): AuthModelCallback<ReviewDeleteResponse> =
            object : AuthModelCallback<ReviewDeleteResponse>() {
                override fun onResponse(response: ReviewDeleteResponse) {
                    // Dismiss the progress
                    dismissProgress()

                    // Request had a failure
                    if (response.hasError) {
                        showApiErrorDialog(2, response.errors)
                        return
                    }

                    // Return the result and finish
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onInvalidToken(response: ReviewDeleteResponse) {
                    // Dismiss the progress
                    dismissProgress()
                    // Login again
                    transitionLogin(applicationContext)
                }

                override fun onFailure(t: Throwable?) {
                    // Dismiss the progress
                    dismissProgress()
                    // Show a error dialog
                    showApiErrorDialog(2)
                }
            }

    /**
     * Set the scroll view's behavior
     */
    private fun setScrollView() {
        findViewById<CustomScrollView>(R.id.scrollview).resizeDetectionListener = { info ->
            val (_, size) = info.size
            val (_, scrollOffset) = info.scrollOffset
            // targetHeight stays null unless the comment field has focus, so a resize while
            // another view has focus does not scroll.
            var targetHeight: Int? = null
            if (currentFocus == findViewById<EditText>(R.id.comment_text)) {
                // Bottom of the show nickname check box
                targetHeight = (findViewById<LinearLayout>(R.id.content_area).y + findViewById<CheckBox>(R.id.show_nickname_check).top +
                        findViewById<CheckBox>(R.id.show_nickname_check).height).toInt()
            }
            // Scroll the view by the delta to the target
            targetHeight?.let { targetHeightTmp ->
                val delta: Int = targetHeightTmp - scrollOffset - size
                // A zero or positive delta scrolls smoothly. A negative delta, where the target is
                // already above the visible bottom, jumps immediately.
                if (0 <= delta) {
                    findViewById<CustomScrollView>(R.id.scrollview).smoothScrollBy(0, delta)
                } else {
                    findViewById<CustomScrollView>(R.id.scrollview).scrollBy(0, delta)
                }
            }
        }
    }

    // ¥¥¥¥¥ Private members ¥¥¥¥¥

    /**
     * The shop ID
     */
    private lateinit var shopId: String

    /**
     * The review detail call
     */
    private lateinit var reviewDetailCall: Call<ReviewDetailResponse>

    /**
     * The review post call
     */
    private lateinit var reviewPostCall: Call<ReviewPostResponse>

    /**
     * The review delete call
     */
    private lateinit var reviewDeleteCall: Call<ReviewDeleteResponse>

    // ¥¥¥¥¥ Companion object members ¥¥¥¥¥

    companion object {

        // Parameters for start Activity
        private const val PARAM_SHOP_ID = "shopId"

        /**
         * Get a Intent to start this Activity
         *
         * @param context Context to get the Activity
         * @param shopId The shop ID to review
         * @return The intent
         */
        fun getIntent(context: Context, shopId: String): Intent =
                Intent(context, ShopReviewActivity::class.java).apply {
                    // The key must match the one read in loadParameters, or the screen cannot
                    // load.
                    putExtra(PARAM_SHOP_ID, shopId)
                }
    }
}
