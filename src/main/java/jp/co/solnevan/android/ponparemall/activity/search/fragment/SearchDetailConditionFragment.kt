/*
 * Shows a detailed search form whose controls all edit one SearchCondition and keep a live count
 * of matching items. setView binds each checkbox, text field, spinner and the price range bar to a
 * field of searchCondition, and every change ends in onConditionChanged, which refreshes the clear
 * button and calls loadCount. loadCount cancels any earlier request and asks ItemSearchService for
 * a count only when the condition has a main condition and the prices are in order; the callback
 * animates the shown number and enables the search button when it is above zero. Price text, range
 * bar and price labels are kept in step by checkTranslatePrice and the four range listeners. The
 * search button hands the condition to the listener given to newInstance, and the genre row opens
 * a genre screen whose result is read back in onActivityResult.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.ApiErrorDialogFragment
import jp.co.solnevan.android.ponparemall.activity.app.dto.SearchCondition
import jp.co.solnevan.android.ponparemall.activity.search.PriceRange
import jp.co.solnevan.android.ponparemall.activity.search.SelectFirstLevelGenreActivity
import jp.co.solnevan.android.ponparemall.activity.search.SelectionGenre
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScDetailSearch
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScDetailSearch.Action
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.itemsearch.ItemSearchService
import jp.co.solnevan.android.ponparemall.network.itemsearch.response.ItemSearchResponse
import jp.co.solnevan.android.ponparemall.ui.view.CustomScrollView
import jp.co.solnevan.android.ponparemall.ui.view.LabelCheckBox
import jp.co.solnevan.android.ponparemall.util.addComma
import jp.co.solnevan.android.ponparemall.widget.RangeBar

import retrofit2.Call

/**
 * The fragment's state is searchCondition plus the views; views are looked up again with
 * requireView() on every use, so every method that touches them needs a created view.
 */
class SearchDetailConditionFragment : AbstractFragment() {

    /**
     * The single outstanding count request; loadCount cancels it before starting another and
     * onPause cancels it, so only the latest request can reach the callback.
     */
    private var call: Call<ItemSearchResponse>? = null
    private var listener: SearchDetailConditionListener? = null

    /**
     * True while a price error dialog from showInputErrorIfNeeded is open, so focus loss and the
     * editor action firing together raise only one dialog.
     */
    private var nowDialogShowing: Boolean = false

    /**
     * The running count-up animation, kept so onPause can cancel it.
     */
    private var animator: ValueAnimator? = null
    /**
     * The count currently shown; a new animation starts from it, and loadCount resets it to 0 when
     * no request is made.
     */
    private var presentCount: Int = 0

    /**
     * The model every control writes into, and the object passed to onCommit; newInstance stores
     * the caller's instance itself, so the caller's object is changed in place.
     */
    internal var searchCondition: SearchCondition = SearchCondition()
    /**
     * When false, the genre row is hidden, clear leaves the genre alone and the genre does not
     * count towards enabling the clear button.
     */
    private var showGenre: Boolean = false
    /**
     * Page name passed to every ScDetailSearch analytics call from sendAction.
     */
    private var scPageName: String? = null
    /**
     * Set to false by the clear button just before it resets the point rate spinner to its first
     * entry.
     */
    internal var isValidPointRateSiteCatalyst: Boolean = true

    /**
     * While the minimum thumb moves, only the label changes. Index rangeMax
     * (PriceRange.values().size) has no entry, so getOrNull gives null, price becomes 0 and
     * setDisplayPriceFrom shows the open-limit label.
     */
    private val rangeChangeMinListener: (RangeBar, Int) -> Unit = { _, index ->

        val priceRange = PriceRange.values().getOrNull(index)
        val price = priceRange?.value ?: 0

        setDisplayPriceFrom(price)
    }

    /**
     * Same as the minimum listener, for the upper label; an index past the last PriceRange shows
     * the open upper-limit label.
     */
    private val rangeChangeMaxListener: (RangeBar, Int) -> Unit = { _, index ->

        val priceRange = PriceRange.values().getOrNull(index)
        val price = priceRange?.value ?: 0

        setDisplayPriceTo(price)
    }

    /**
     * When the minimum thumb is released, the chosen price is written into the lower price field
     * as plain digits, where that field's text watcher takes over; a missing index writes "0".
     */
    private val rangeFinishMinListener: (RangeBar, Int) -> Unit = { _, index ->

        val priceRange = PriceRange.values().getOrNull(index)
        val price = priceRange?.value ?: 0

        requireView().findViewById<EditText>(R.id.price_from).setText("$price")
    }

    /**
     * When the maximum thumb is released, the upper price field receives the chosen price; an
     * index past the end writes "0".
     */
    private val rangeFinishMaxListener: (RangeBar, Int) -> Unit = { _, index ->

        val priceRange = PriceRange.values().getOrNull(index)
        val price = priceRange?.value ?: 0

        requireView().findViewById<EditText>(R.id.price_to).setText("$price")
    }

    /**
     * A SearchCondition in the arguments bundle replaces the one set by newInstance; without
     * arguments the field keeps what newInstance put there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            //Bundleに保存されたSearchConditionを取得する
            searchCondition = it.getSerializable(SearchCondition::class.java.name) as SearchCondition
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_detail_condition, container, false)
    }

    /**
     * setView must run first so every view has its listeners and restored values; the
     * onConditionChanged after it loads the first count and sets the clear button state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setView()
        onConditionChanged()
    }

    /**
     * Stops the pending count request and animation so neither updates the screen while the
     * fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        call?.cancel()
        animator?.cancel()
    }

    /**
     * 画面の各要素をセットする
     */
    private fun setView() {
        // Shows the last known count, with thousands separators, before any new count arrives.
        requireView().findViewById<TextView>(R.id.price_count).text = presentCount.toString().addComma()

        setScrollView()
        setKeywordEditText()

        // Each checkbox follows the same pattern: isChecked is restored from a flag before the
        // change listener is attached, a click sends an analytics action, and a change stores 1 or
        // 0 through getFlgFromChecked and reloads the count.
        requireView().findViewById<LabelCheckBox>(R.id.search_by_item_name).apply {
            isChecked = getCheckedFromFlg(searchCondition.searchByItemNameFlg)
            setOnClickListener { sendAction(Action.ItemName) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.searchByItemNameFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }

        // The genre row shows the chosen genre name or the all-genre label, and a tap opens the
        // genre screen with the current id and name; the result comes back in onActivityResult
        // with the same request code.
        if (showGenre) {
            requireView().findViewById<TextView>(R.id.search_genre).text = getCurrentGenreName()
            requireView().findViewById<ConstraintLayout>(R.id.group_search_genre).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.group_search_genre).setOnClickListener {
                sendAction(Action.Genre)
                context?.let {
                    val genre = SelectionGenre(
                            searchCondition.genreId,
                            searchCondition.genreName
                    )
                    // 13: ジャンル選択画面のリクエストコード
                    startActivityForResult(SelectFirstLevelGenreActivity.createIntent(it, genre), 13)
                }
            }
        } else {
            // Hidden genre rows take no space, and the genre is then left out of clearing and of
            // the clear button check.
            requireView().findViewById<ConstraintLayout>(R.id.group_search_genre).visibility = View.GONE
        }

        requireView().findViewById<LabelCheckBox>(R.id.free_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.incShippingFlg)
            setOnClickListener { sendAction(Action.FreeShipping) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.incShippingFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }

        requireView().findViewById<LabelCheckBox>(R.id.tomorrow_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.nxdayDlvFlg)
            setOnClickListener { sendAction(Action.NextDay) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.nxdayDlvFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }

        requireView().findViewById<LabelCheckBox>(R.id.ship_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.specifyDeliveryDateFlg)
            setOnClickListener { sendAction(Action.DeliveryDate) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.specifyDeliveryDateFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }

        requireView().findViewById<LabelCheckBox>(R.id.card_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.cardAvailableFlg)
            setOnClickListener { sendAction(Action.Card) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.cardAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }
        requireView().findViewById<LabelCheckBox>(R.id.delivery_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.codAvailableFlg)
            setOnClickListener { sendAction(Action.CashOn) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.codAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }
        requireView().findViewById<LabelCheckBox>(R.id.delay_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.deferredPymntAvailableFlg)
            setOnClickListener { sendAction(Action.DeferredPayment) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.deferredPymntAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }
        requireView().findViewById<LabelCheckBox>(R.id.docomo_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.carrierDcAvailableFlg)
            setOnClickListener { sendAction(Action.Docomo) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.carrierDcAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }
        requireView().findViewById<LabelCheckBox>(R.id.au_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.carrierAuAvailableFlg)
            setOnClickListener { sendAction(Action.Au) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.carrierAuAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }
        requireView().findViewById<LabelCheckBox>(R.id.sb_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.carrierSbAvailableFlg)
            setOnClickListener { sendAction(Action.Softbank) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.carrierSbAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }

        // Sets up the point rate spinner; it sits between the carrier and gift checkboxes in the
        // setup order.
        initPointRate()
        requireView().findViewById<LabelCheckBox>(R.id.gift_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.giftAvailableFlg)
            setOnClickListener { sendAction(Action.Gift) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.giftAvailableFlg = getFlgFromChecked(isChecked)
                onConditionChanged()
            }
        }

        // This checkbox is inverted: passing 0 and false makes inStockFlg 0 mean checked and 1
        // mean unchecked, so checking the box stores 0.
        requireView().findViewById<LabelCheckBox>(R.id.in_stock_search).apply {
            isChecked = getCheckedFromFlg(searchCondition.inStockFlg, 0)
            setOnClickListener { sendAction(Action.Stock) }
            setOnLabelCheckedChangeListener { _, isChecked ->
                searchCondition.inStockFlg = getFlgFromChecked(isChecked, false)
                onConditionChanged()
            }
        }

        // The bar works on PriceRange indexes from 0 to PriceRange.values().size; its four
        // listeners are the fields defined at the top, which clearRangeListener and
        // addRangeListener detach and reattach.
        requireView().findViewById<RangeBar>(R.id.range_bar).also {
            it.visibility = View.VISIBLE
            it.rangeMin = 0
            it.rangeMax = PriceRange.values().size
            it.selectedRangeMin = searchCondition.minPrice ?: 0
            it.selectedRangeMax = searchCondition.maxPrice ?: PriceRange.values().size
            it.onRangeChangedMinListener = rangeChangeMinListener
            it.onRangeChangedMaxListener = rangeChangeMaxListener
            it.onRangeSelectedMinListener = rangeFinishMinListener
            it.onRangeSelectedMaxListener = rangeFinishMaxListener
        }

        // The price fields are set up after the range bar, and their restored text passes through
        // the price text watchers.
        setPriceFromEditText()
        setPriceToEditText()

        // Any touch on the background layout moves focus to the layout and hides the keyboard,
        // unless the touched view is one of the two keyword fields; moving focus fires the price
        // fields' focus-loss check. Returning true consumes the touch.
        requireView().findViewById<ConstraintLayout>(R.id.search_layout).setOnTouchListener { v, _ ->
            abstractActivity?.also {
                if (v.id != R.id.keyword_input
                        && v.id != R.id.ignore_word_input) {
                    requireView().findViewById<ConstraintLayout>(R.id.search_layout).requestFocus()
                    val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
            true
        }

        // Ignore-word field, clear button and search button are wired last; the clear button
        // resets every control set up above.
        setIgnoreWordEditText()
        setClearButton()
        setSearchButton()
    }

    /**
     * Fills the spinner with pointRateList as text, selects the saved rate and only then attaches
     * InitPointRateListener, so the setup selections are made with no listener attached.
     */
    private fun initPointRate() {
        val rateList: MutableList<String> = ArrayList()
        pointRateList.forEach {
            rateList.add(it.toString())
        }
        context?.also { context ->
            val rateAdapter = ArrayAdapter(context, R.layout.spinner_condition_point_rate, rateList)
            rateAdapter.setDropDownViewResource(R.layout.spinner_condition_point_rate_dropdown)
            val pointRateSpinner: Spinner = requireView().findViewById(R.id.point_rate_spinner)
            // Removes any listener from an earlier setup before the adapter and selection are
            // replaced.
            pointRateSpinner.onItemSelectedListener = null
            pointRateSpinner.adapter = rateAdapter
            pointRateSpinner.setSelection(0)
            val pointRate: Int? = searchCondition.pointRate
            // Rate 3 is pointRateList[0], already selected above; any other saved rate is searched
            // for, and a rate not in the list leaves position 0.
            if (pointRate != null && pointRate != 3) {
                for ((rateIndex, rate) in pointRateList.withIndex()) {
                    if (rate == pointRate) {
                        pointRateSpinner.setSelection(rateIndex)
                        break
                    }
                }
            }
            pointRateSpinner.onItemSelectedListener = InitPointRateListener(pointRateSpinner, this, rateAdapter)
            // Keeps the spinner from taking focus, so it does not interfere with the price fields'
            // focus-loss checks.
            pointRateSpinner.isFocusable = false
        }
    }

    /**
     * Writes the selected rate into the condition of the fragment passed in and reloads the count.
     */
    private inner class InitPointRateListener(private val pointRateSpinner: Spinner, private val fragment: SearchDetailConditionFragment, private val rateAdapter: ArrayAdapter<String>) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Items are the decimal strings built in initPointRate; if the adapter returns null
            // the first rate, 3, is used.
            val rate: Int = rateAdapter.getItem(position)?.toInt() ?: pointRateList[0]
            // The first rate, 3, gives pointRateFlg 0 and any other rate gives 1; selecting "10"
            // stores pointRate 10 and pointRateFlg 1.
            val flg: Int = if (rate == 3) 0 else 1
            fragment.searchCondition.pointRate = rate
            fragment.searchCondition.pointRateFlg = flg
            fragment.onConditionChanged()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            //Nothing
        }
    }

    /**
     * Installs a ScrollInfoHandler on the scroll view as its resize listener, only when the
     * hosting activity is available.
     */
    private fun setScrollView() {
        abstractActivity?.also {
            requireView().findViewById<CustomScrollView>(R.id.scroll_setting_condition).apply {
                resizeDetectionListener = ScrollInfoHandler(this@SearchDetailConditionFragment, it)
            }
        }
    }

    /**
     * キーワードEditTextの各要素のセット
     */
    private fun setKeywordEditText() {
        // Sends the keyword analytics action on both click and gaining focus, updates the
        // condition on every text change and restores the saved AND keyword.
        requireView().findViewById<EditText>(R.id.keyword_input).apply {
            setOnClickListener {
                sendAction(Action.Keyword)
            }
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    sendAction(Action.Keyword)
                }
            }
            setOnEditorActionListener(KeywordEditorActionListener)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onConditionChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // 何もしない
                }

                // onTextChanged runs before afterTextChanged, so keywordAnd and the delete icon
                // are updated before onConditionChanged starts a count with the new text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateKeywordState()
                }
            })
            requireView().findViewById<ImageView>(R.id.delete_keyword).setOnClickListener(KeywordClearListener(this))
            // Set after the watcher is attached, so the restored keyword also updates the
            // condition, the icon and the count; a null keyword restores empty text.
            setText(searchCondition.keywordAnd ?: "")
        }
    }

    /**
     * 下限価格EditTextの各要素のセット
     */
    private fun setPriceFromEditText() {
        // Lower price field: analytics on touch release, order check on focus loss and editor
        // action, text handled by PriceFromTextWatcher, and the delete icon empties the field.
        requireView().findViewById<EditText>(R.id.price_from).apply {
            // Returning false leaves the touch to the EditText, so it still takes focus and moves
            // the cursor.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    sendAction(Action.LowerPrice)
                }
                false
            }
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    showInputErrorIfNeeded(checkPrices(), R.string.msg_price_correlation)
                }
            }
            // Returning false lets the keyboard's default editor action still run after the check.
            setOnEditorActionListener { _, _, _ ->
                showInputErrorIfNeeded(checkPrices(), R.string.msg_price_correlation)
                false
            }
            addTextChangedListener(PriceFromTextWatcher(this, this@SearchDetailConditionFragment))
            requireView().findViewById<ImageView>(R.id.delete_price_from).setOnClickListener {
                requireView().findViewById<EditText>(R.id.price_from).setText("")
            }
            // Restores the saved minimum as plain digits, or empty when there is none.
            setText(searchCondition.minPrice?.toString() ?: "")
        }
    }

    /**
     * 上限価格EditTextの各要素のセット
     */
    private fun setPriceToEditText() {
        // Upper price field, wired the same way as the lower one but with UpperPrice analytics and
        // PriceToTextWatcher.
        requireView().findViewById<EditText>(R.id.price_to).apply {
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    sendAction(Action.UpperPrice)
                }
                false
            }
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    showInputErrorIfNeeded(checkPrices(), R.string.msg_price_correlation)
                }
            }
            setOnEditorActionListener { _, _, _ ->
                showInputErrorIfNeeded(checkPrices(), R.string.msg_price_correlation)
                false
            }
            addTextChangedListener(PriceToTextWatcher(this, this@SearchDetailConditionFragment))
            requireView().findViewById<ImageView>(R.id.delete_price_to).setOnClickListener {
                requireView().findViewById<EditText>(R.id.price_to).setText("")
            }
            // Restores the saved maximum as plain digits, or empty when there is none.
            setText(searchCondition.maxPrice?.toString() ?: "")
        }
    }

    /**
     * 除外キーワードEditTextの各要素のセット
     */
    private fun setIgnoreWordEditText() {
        // Same wiring as the keyword field, but storing into ngword and using the
        // exclusion-keyword analytics action.
        requireView().findViewById<EditText>(R.id.ignore_word_input).apply {
            setOnClickListener {
                sendAction(Action.ExclusionKeyword)
            }
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    sendAction(Action.ExclusionKeyword)
                }
            }
            setOnEditorActionListener(IgnoreWordEditorActionListener)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onConditionChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // 何もしない
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateIgnoreWordState()
                }
            })
            requireView().findViewById<ImageView>(R.id.delete_ignore_word).setOnClickListener(IgnoreWordClearListener(this))
            setText(searchCondition.ngword ?: "")
        }
    }

    /**
     * Shows the message only when the check failed and no such dialog is already open; the flag is
     * cleared in the dialog's click callback.
     */
    private fun showInputErrorIfNeeded(result: Boolean, @StringRes messageId: Int) {
        if (!result && !nowDialogShowing) {
            nowDialogShowing = true
            abstractActivity
                    ?.showAlertDialog(
                            2,
                            resources.getString(messageId),
                            object: ApiErrorDialogFragment.OnClickApiErrorDialog {
                                override fun onClickApiErrorDialog(kind: Int) {
                                    nowDialogShowing = false
                                }
                            })
        }
    }

    /**
     * A null or empty genre name shows the all-genre label, so the row always has text.
     */
    private fun getCurrentGenreName(): String {
        return if (searchCondition.genreName.isNullOrEmpty()) {
            getString(R.string.label_search_all_genre)
        } else {
            searchCondition.genreName!!
        }
    }

    /**
     * Resets every control to its default and then reloads once; text and checkbox changes also go
     * through the listeners set up in setView, which write the matching condition fields.
     */
    private fun setClearButton() {
        requireView().findViewById<TextView>(R.id.setting_clear).setOnClickListener {
            sendAction(Action.ClearBtn)
            //入力値クリア
            requireView().findViewById<EditText>(R.id.keyword_input).setText("")
            //商品名検索をoffにする
            requireView().findViewById<LabelCheckBox>(R.id.search_by_item_name).isChecked = false
            // ジャンルを削除
            if (showGenre) {
                searchCondition.apply {
                    genreId = null
                    genreName = null
                }
                requireView().findViewById<TextView>(R.id.search_genre).text = getCurrentGenreName()
            }

            requireView().findViewById<EditText>(R.id.price_from).setText("")
            requireView().findViewById<EditText>(R.id.price_to).setText("")
            requireView().findViewById<LabelCheckBox>(R.id.free_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.tomorrow_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.ship_search).isChecked = false
            // The spinner is reset only when it is not already on its first entry.
            if (requireView().findViewById<Spinner>(R.id.point_rate_spinner).selectedItemPosition != 0) {
                isValidPointRateSiteCatalyst = false
                requireView().findViewById<Spinner>(R.id.point_rate_spinner).setSelection(0)
            }
            requireView().findViewById<LabelCheckBox>(R.id.gift_search).isChecked = false
            // Checked is the default here, since this box is inverted (inStockFlg 0).
            requireView().findViewById<LabelCheckBox>(R.id.in_stock_search).isChecked = true
            requireView().findViewById<EditText>(R.id.ignore_word_input).setText("")
            requireView().findViewById<LabelCheckBox>(R.id.card_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.delivery_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.delay_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.docomo_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.au_search).isChecked = false
            requireView().findViewById<LabelCheckBox>(R.id.sb_search).isChecked = false
            // Refreshes the clear button and count once every control has been reset.
            onConditionChanged()
        }
    }

    /**
     * Commits the condition through the listener only when the prices are in order; otherwise it
     * shows the price order message at once, without the nowDialogShowing guard.
     */
    private fun setSearchButton() {
        requireView().findViewById<TextView>(R.id.search_done).apply {
            setOnClickListener {
                sendAction(Action.SearchBtn)
                if (checkPrices()) {
                    listener?.onCommit(searchCondition)
                } else {
                    abstractActivity
                            ?.showAlertDialog(
                                    2,
                                    this@SearchDetailConditionFragment.resources.getString(R.string.msg_price_correlation))
                }
            }
        }
    }

    /**
     * Sends the enum constant's name as the action, with the page name given to newInstance, only
     * while the fragment has an activity.
     */
    internal fun sendAction(action: Action) {
        abstractActivity?.let {
            ScDetailSearch(it.applicationContext, scPageName).sendAction(action.name)
        }
    }

    /**
     * Called after every change to the form; the clear button state is read from the views, and
     * loadCount reads searchCondition.
     */
    internal fun onConditionChanged() {
        switchClearButtonEnabled()
        loadCount()
    }

    /**
     * With the listeners detached, moving the bar updates neither the price labels nor the price
     * fields; addRangeListener puts the same four listeners back.
     */
    internal fun clearRangeListener() {
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeChangedMinListener = null
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeChangedMaxListener = null
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeSelectedMinListener = null
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeSelectedMaxListener = null
    }

    internal fun addRangeListener() {
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeChangedMinListener = rangeChangeMinListener
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeChangedMaxListener = rangeChangeMaxListener
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeSelectedMinListener = rangeFinishMinListener
        requireView().findViewById<RangeBar>(R.id.range_bar).onRangeSelectedMaxListener = rangeFinishMaxListener
    }

    /**
     * Returns the index of the PriceRange whose value is closest to price, for placing a bar thumb
     * from typed text.
     */
    internal fun getAdjustRangeBarIndex(price: Int): Int {

        // 入力されている値に一番近いRangeBarの値のインデックスを取得
        var indexKey: Int = 0
        // Starts from index 0; because the comparison is strict, a tie keeps the earlier index, so
        // a price halfway between two values maps to the lower index.
        var minDiffPrice: Int = Math.abs(PriceRange.values()[0].value - price)
        for ((index, priceRange) in PriceRange.values().withIndex()) {
            val sub: Int = Math.abs(priceRange.value - price)
            if (sub < minDiffPrice) {
                minDiffPrice = sub
                indexKey = index
            }
        }

        return indexKey
    }


    /**
     * Turns typed price text into an Int: commas and periods are removed, leading zeros are
     * stripped and the rest goes through toIntValue; empty text gives 0.
     */
    internal fun removeCommaFromPrice(price: String): Int {

        var resultPrice = 0

        if (price.isEmpty().not()) {

            // 半角カンマ、半角ピリオドを削除
            var addedPrice = price.replace(",", "").replace(".", "")

            // 先頭の0を取り除く
            if (addedPrice.length >= 2) {
                // The loop runs once per character and each pass drops at most one leading zero:
                // "005" becomes "05", then "5", and the third pass keeps it; "00" ends as "",
                // which toIntValue turns into 0.
                for (i in 0..(addedPrice.length - 1)) {
                    if (addedPrice[0] == '0') {
                        addedPrice = addedPrice.substring(1)
                    }
                }
            }

            // Text that is not a number gives 0, and values of INPUT_PRICE_LIMIT or more become
            // INPUT_PRICE_LIMIT.
            resultPrice = addedPrice.toIntValue(0)
        }

        return resultPrice
    }

    /**
     * Zero or negative shows the open lower-limit label; otherwise the price goes into the yen
     * format string.
     */
    internal fun setDisplayPriceFrom(minPrice: Int) {

        requireView().findViewById<TextView>(R.id.display_price_from).text =
                if (minPrice <= 0) getString(R.string.label_search_limit_from)
                else getString(R.string.label_yen_format).format(minPrice)
    }

    /**
     * Zero or negative shows the open upper-limit label; otherwise the price goes into the yen
     * format string.
     */
    internal fun setDisplayPriceTo(maxPrice: Int) {

        requireView().findViewById<TextView>(R.id.display_price_to).text =
                if (maxPrice <= 0) getString(R.string.label_search_limit_to)
                else getString(R.string.label_yen_format).format(maxPrice)
    }

    /**
     * Set just before checkTranslatePrice rewrites a field, so the next call, which follows that
     * rewrite, returns at once instead of reformatting its own output.
     */
    private var isSkipOnTextChanged = false

    /**
     * Normalizes a price field: a value of 0 or less empties the field, clears the matching price
     * in searchCondition and hides its delete icon; a positive value is shown with commas, stored
     * as minPrice or maxPrice and shows the icon.
     */
    internal fun checkTranslatePrice(
            editText: EditText?
    ) {
        if (editText != null) {
            if (isSkipOnTextChanged) {
                isSkipOnTextChanged = false
                return
            }

            val enteredPrice = editText.text.toString()
            val price = removeCommaFromPrice(enteredPrice)

            val adjustedPrice = price.toString()

            // Example: "0" or "000" parses to 0, so the field becomes empty and its price becomes
            // null; "12,000" gives 12000, shown again as "12,000".
            if (price <= 0) {

                // 0円のとき消す
                isSkipOnTextChanged = true
                editText.setText("")
                editText.setSelection(0)

                // The field is matched by identity against the two price views; any other EditText
                // is only reformatted, with no condition change.
                if (editText == requireView().findViewById<EditText>(R.id.price_from)) {
                    searchCondition.minPrice = null
                    requireView().findViewById<ImageView>(R.id.delete_price_from)?.visibility = View.GONE
                } else if (editText == requireView().findViewById<EditText>(R.id.price_to)) {
                    searchCondition.maxPrice = null
                    requireView().findViewById<ImageView>(R.id.delete_price_to)?.visibility = View.GONE
                }
            } else {

                // カンマをつけてセット
                val commadAdjustedPrice = adjustedPrice.addComma()
                isSkipOnTextChanged = true
                editText.setText(commadAdjustedPrice)
                // The cursor goes to the end of the formatted text, since setText would otherwise
                // move it.
                editText.setSelection(commadAdjustedPrice.length)

                if (editText == requireView().findViewById<EditText>(R.id.price_from)) {
                    searchCondition.minPrice = price
                    requireView().findViewById<ImageView>(R.id.delete_price_from)?.visibility = View.VISIBLE
                } else if (editText == requireView().findViewById<EditText>(R.id.price_to)) {
                    searchCondition.maxPrice = price
                    requireView().findViewById<ImageView>(R.id.delete_price_to)?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 価格入力チェック
     */
    private fun checkPrices(): Boolean {

        // Checks the price order: commas and periods are removed from both fields and, only when
        // both are non-empty and all digits, lower must not exceed higher; "5,000" and "3000"
        // gives 5000 > 3000 and fails.
        var lower = requireView().findViewById<EditText>(R.id.price_from)?.text?.toString() ?: ""
        lower = lower.replace(",", "").replace(".", "")

        var higher = requireView().findViewById<EditText>(R.id.price_to)?.text?.toString() ?: ""
        higher = higher.replace(",", "").replace(".", "")

        if (checkDigit(lower) and checkDigit(higher)) {

            // 上下逆に入力しているときはalert出す
            return lower.toInt() <= higher.toInt()
        }

        // An empty or non-digit field passes, so a single bound never blocks the count or the
        // search.
        return true
    }

    /**
     * True only for non-empty text in which every character is a digit.
     */
    private fun checkDigit(text: String): Boolean {

        if (text.isEmpty()) {

            return false
        }

        for (s in text) {

            if (!s.isDigit()) {

                return false
            }
        }

        return true
    }

    /**
     * Parses through Long first so long inputs clamp instead of failing: "12345678901" becomes
     * INPUT_PRICE_LIMIT, while text that is not a number or does not fit a Long gives
     * defaultValue.
     */
    private fun String.toIntValue(defaultValue: Int): Int {

        return try {
            if (this.toLong() >= INPUT_PRICE_LIMIT) {
                INPUT_PRICE_LIMIT
            } else {
                this.toInt()
            }
        } catch (e: NumberFormatException) {
            defaultValue
        }
    }

    /**
     * Copies the keyword text into keywordAnd, storing null for empty text, and shows the delete
     * icon only when there is text.
     */
    private fun updateKeywordState() {
        switchClearButtonEnabled()

        requireView().findViewById<EditText>(R.id.keyword_input)?.also { editText ->
            val text = editText.text.toString()
            if (text.isNotEmpty()) {
                searchCondition.keywordAnd = text

                requireView().findViewById<ImageView>(R.id.delete_keyword)?.visibility = View.VISIBLE
            } else {
                searchCondition.keywordAnd = null

                requireView().findViewById<ImageView>(R.id.delete_keyword)?.visibility = View.GONE
            }
        }
    }

    /**
     * Same as updateKeywordState, for ngword and the ignore-word delete icon.
     */
    private fun updateIgnoreWordState() {
        switchClearButtonEnabled()

        requireView().findViewById<EditText>(R.id.ignore_word_input)?.also { editText ->
            val text = editText.text.toString()
            if (text.isNotEmpty()) {
                searchCondition.ngword = text

                requireView().findViewById<ImageView>(R.id.delete_ignore_word)?.visibility = View.VISIBLE
            } else {
                searchCondition.ngword = null

                requireView().findViewById<ImageView>(R.id.delete_ignore_word)?.visibility = View.GONE
            }
        }
    }

    /**
     * Only a successful result for request code 13 is handled; a missing extra, or one of the
     * wrong type, is ignored through the safe cast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 13
                && resultCode == Activity.RESULT_OK) {
            val genre = data?.getSerializableExtra(SelectionGenre::class.java.name) as? SelectionGenre
            if (genre != null) {
                searchCondition.apply {
                    genreId = genre.id
                    genreName = genre.name
                }
                // Updates the genre label and reloads the count with the new genre.
                requireView().findViewById<TextView>(R.id.search_genre).text = getCurrentGenreName()
                onConditionChanged()
            }
        }
    }


    /**
     * カウントアップアニメーション
     */
    private fun countUpAnimation(count: Int) {
        // Counts up from the shown number to the new count over 750 ms, slowing at the end, with
        // commas on every frame.
        animator = ValueAnimator.ofInt(presentCount, count).apply {
            this ?: return
            duration = 750L
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                requireView().findViewById<TextView>(R.id.price_count)?.text = animation.animatedValue.toString().addComma()
                // presentCount takes the target on the first frame, so the next animation starts
                // from this count even when this one is cancelled.
                presentCount = count
            }
            start()
        }
    }

    /**
     * カウント取得処理
     */
    private fun loadCount() {
        // Does nothing without a hosting activity; the earlier request is cancelled first, so
        // rapid changes leave at most one request running.
        val activity = abstractActivity ?: return

        call?.cancel()

        // A request is made only when the condition has a main condition and the prices are in
        // order; otherwise the search button is disabled and the count shows 0 at once, with no
        // animation.
        if (searchCondition.hasMainCondition && checkPrices()) {
            call = ItemSearchService(activity.applicationContext).callSearchForCount(searchCondition,
                    callback = createItemSearchCallback())
        } else {
            requireView().findViewById<TextView>(R.id.search_done)?.isEnabled = false
            presentCount = 0
            requireView().findViewById<TextView>(R.id.price_count)?.text = presentCount.toString()
        }
    }

    /**
     * On an error response the count is treated as 0, which disables the search button and
     * animates the number down to 0.
     */
    private fun createItemSearchCallback(): ModelCallback<ItemSearchResponse> {
        return object : ModelCallback<ItemSearchResponse>() {
            override fun onResponse(response: ItemSearchResponse) {
                // A fragment re-created by the system and replaced before it resumed is never
                // paused, so its request is not cancelled; it has no view to show the count in.
                if (!isAdded) return
                val count = if (!response.hasError) response.count else 0
                requireView().findViewById<TextView>(R.id.search_done)?.isEnabled = count > 0

                countUpAnimation(count)
            }
        }
    }

    /**
     * Enables the clear button when any control differs from its default: a non-empty text field,
     * a checked box, a chosen genre (only when shown), a point rate other than the first entry, or
     * an unchecked in-stock box.
     */
    private fun switchClearButtonEnabled() {
        var isEnable = requireView().findViewById<EditText>(R.id.keyword_input).text.isNullOrEmpty().not()
        isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.search_by_item_name).isChecked
        if (showGenre) {
            isEnable = isEnable or (searchCondition.genreId != null)
        }
        isEnable = isEnable or requireView().findViewById<EditText>(R.id.price_from).text.isNullOrEmpty().not()
        isEnable = isEnable or requireView().findViewById<EditText>(R.id.price_to).text.isNullOrEmpty().not()
        isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.free_search).isChecked
        isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.tomorrow_search).isChecked
        isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.ship_search).isChecked
        isEnable = isEnable or (requireView().findViewById<Spinner>(R.id.point_rate_spinner).selectedItemPosition != 0)
        isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.gift_search).isChecked
        isEnable = isEnable or (requireView().findViewById<LabelCheckBox>(R.id.in_stock_search).isChecked.not())
        // ここだけ初期値がtrue
        if (requireView().findViewById<TextView>(R.id.payment_title).visibility != View.GONE) {
            isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.card_search).isChecked
            isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.delivery_search).isChecked
            isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.delay_search).isChecked
            isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.docomo_search).isChecked
            isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.au_search).isChecked
            isEnable = isEnable or requireView().findViewById<LabelCheckBox>(R.id.sb_search).isChecked
        }
        isEnable = isEnable or requireView().findViewById<EditText>(R.id.ignore_word_input).text.isNullOrEmpty().not()

        requireView().findViewById<TextView>(R.id.setting_clear).isEnabled = isEnable
    }

    /**
     * Receives the condition when the search button is pressed with valid prices.
     */
    interface SearchDetailConditionListener {
        fun onCommit(searchCondition: SearchCondition)
    }

    companion object {
        /**
         * Example: getCheckedFromFlg(1) is true; getCheckedFromFlg(0, 0) is true, which is how the
         * in-stock box reads a stored 0.
         */
        private fun getCheckedFromFlg(flg: Int, checkedValue: Int = 1): Boolean {
            return flg == checkedValue
        }

        /**
         * Returns 1 when checked matches onFlgValue: with the default, checked gives 1; with
         * false, unchecked gives 1 and checked gives 0.
         */
        private fun getFlgFromChecked(checked: Boolean, onFlgValue: Boolean = true): Int {
            return if (checked == onFlgValue) 1 else return 0
        }

        /** ユーザーが確定して良い入力価格最大値  */
        private const val INPUT_PRICE_LIMIT = 999999999 + 1
        /**
         * The spinner's rates in order; the first entry is the default selection, the fallback in
         * InitPointRateListener and the only rate that gives pointRateFlg 0.
         */
        private val pointRateList = intArrayOf(3, 4, 5, 10, 15, 20)

        /**
         * Values passed here are kept only in this instance's fields; only a SearchCondition
         * placed in the arguments bundle is read back in onCreate.
         */
        fun newInstance(
                searchCondition: SearchCondition,
                showGenre: Boolean = false,
                scPageName: String? = null,
                listener: SearchDetailConditionListener? = null): SearchDetailConditionFragment {
            val fragment = SearchDetailConditionFragment()
            fragment.searchCondition = searchCondition
            fragment.showGenre = showGenre
            fragment.scPageName = scPageName
            fragment.listener = listener
            return fragment
        }
    }
}
