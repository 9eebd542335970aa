/*
 * Drives the cart screen. On each resume it loads the member's nickname and points and the cart
 * contents, then shows the cart shops, per-shop cashless point rates and recently viewed items.
 * The cart path runs from loadCartInfo through one cashless-shop request per shop URL, made in
 * sequence, to doProcessAtReadyCartInfo. That step builds CartShopDto lists through
 * createCartShopList, hands them to CartShopAdapter and then loads footprints. cartShopList is the
 * shared state: the adapter listener edits unit counts and coupon choices on it,
 * onSaveInstanceState saves its unit counts, and createCartBeginParams reads it to build the
 * purchase request. A launch through an ACTION_VIEW intent with an allowed host forces one login
 * attempt and makes back return to the top screen.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.CommonDialogFragment
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.app.adapter.CartShopAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.ItemCassetteGridSimpleAdapter
import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.converter.FootprintToItemCassetteConverter
import jp.co.solnevan.android.ponparemall.activity.app.decoration.HorizontalRecyclerViewDecoration
import jp.co.solnevan.android.ponparemall.activity.web.WebViewActivity
import jp.co.solnevan.android.ponparemall.common.setAdapterSafety
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.dto.purchase.CartItemDto
import jp.co.solnevan.android.ponparemall.dto.purchase.CartShopDto
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScCart
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScContext
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.cart.CartService
import jp.co.solnevan.android.ponparemall.network.cart.response.CartDeleteResponse
import jp.co.solnevan.android.ponparemall.network.cart.response.CartListResponse
import jp.co.solnevan.android.ponparemall.network.cart.response.dto.ShopInfo
import jp.co.solnevan.android.ponparemall.network.favorite.FavoriteService
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteAddResponse
import jp.co.solnevan.android.ponparemall.network.favorite.response.FavoriteDeleteResponse
import jp.co.solnevan.android.ponparemall.network.footprint.FootprintService
import jp.co.solnevan.android.ponparemall.network.footprint.response.FootprintResponse
import jp.co.solnevan.android.ponparemall.network.mypage.MemberService
import jp.co.solnevan.android.ponparemall.network.mypage.MyPageService
import jp.co.solnevan.android.ponparemall.network.mypage.response.CashlessShopResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.MemberAccountResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PointListResponse
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.CartUtil
import jp.co.solnevan.android.ponparemall.util.toStringWithSeparator

import retrofit2.Call

/**
 * カート画面
 */
class CartActivity : AbstractDrawerActivity() {

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores a HashMap of itemUid to unit count;
         * onCreate reads it back.
         */
        private const val KEY_ITEMS_UNITS = "itemsUnits" // itemUid,商品点数のMap
        /**
         * Fragment tag for the delete confirmation dialog added in onDeleteClick.
         */
        private const val TAG_DELETE_DIALOG = "deleteDialog"
    }

    // カスタムスキーム対応
    private var customSchemeFlg = false // カスタムスキームから起動されたか

    // インスタンス変数: 商品点数、画面再生成時の表示用に保持
    private var itemsUnits: Map<String, Int?>? = null

    /**
     * Set by onActivityResult when request code 4 returns and cleared by onNewIntent. While it is
     * true, onResume skips the forced login redirect, so backing out of login does not reopen it.
     */
    private var hasTriedToLogin = false
    /**
     * Cleared before opening item detail or coupon detail, so the next onResume keeps the current
     * cart and its unit edits instead of reloading. onResume sets it back to true, so only one
     * resume is skipped.
     */
    private var doRefreshOnResume = true

    // API呼び出し
    private lateinit var memberCall: Call<MemberAccountResponse>
    /**
     * These calls are lateinit because each is assigned only when its request starts. onPause
     * checks isInitialized before cancelling, so a pause before the first load does not throw.
     */
    private lateinit var pointListCall: Call<PointListResponse>
    private lateinit var cartListCall: Call<CartListResponse>
    private lateinit var cashlessShopCall: Call<CashlessShopResponse>

    /**
     * Created in setCartAdapter during onCreate; the listeners use safe calls on it.
     */
    private var cartShopAdapter: CartShopAdapter? = null
    /**
     * Replaced by setCartInfo on every successful cart load. The adapter listener mutates its
     * items in place, so unit changes and coupon selections live here until the next reload
     * replaces them.
     */
    private var cartShopList: List<CartShopDto>? = null // CartActivityで保持。onSaveInstanceState()等で使用
    private var footprintAdapter: ItemCassetteGridSimpleAdapter? = null

    /**
     * {@inheritDoc}
     */
    override val scPageName: String get() {
        // A new ScCart is built on each read of the page name.
        return ScCart(applicationContext).PAGE_NAME
    }

    override val headerTitleId: Int?
        get() = R.string.activity_cart

    override val isRootPage: Boolean
        get() = true

    override val currentPageMenu: AbstractDrawerActivity.DrawerMenu
        get() = AbstractDrawerActivity.DrawerMenu.Cart

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initialize(), which looks up the cart list, footprint list
        // and search button views.
        setContentView(R.layout.activity_cart)

        // 再生成時は保持していた商品点数のmapを復元
        if (savedInstanceState != null) {
            // onSaveInstanceState always stores a HashMap under this key, which is what this cast
            // relies on. The map is held until the first cart load applies it.
            @Suppress("UNCHECKED_CAST")
            itemsUnits = savedInstanceState.getSerializable(KEY_ITEMS_UNITS) as HashMap<String, Int?>
        }

        // 初期化
        initialize()

        // カスタムスキームでの起動か
        checkCustomScheme(intent)
    }

    /**
     * {@inheritDoc}
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new launch intent rather than the
        // original one.
        setIntent(intent)
        // カスタムスキームでの起動か
        checkCustomScheme(intent)

        // カスタムスキームの時、未ログイン状態の再表示時に、ログイン画面に飛ぶため用のフラグ
        hasTriedToLogin = false
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        super.onResume()

        // カスタムスキーム対応
        if (customSchemeFlg) {
            // The redirect needs both conditions: only link launches are gated, and only until a
            // login attempt has returned.
            if (!hasTriedToLogin) { // ログイン画面で戻ったときも遷移させないように
                // 未ログインの場合はログイン画面へ遷移
                if (!AccountUtil.isStatusLogin(applicationContext)) {
                    transitionLogin(applicationContext)
                    // Returning here skips tracking and both loads, so nothing is fetched for a
                    // logged-out link launch until the user comes back from login.
                    return
                }
            }
        }

        // カートページの計測
        val sc = ScCart(applicationContext)
        // Page tracking is sent on every resume that passes the login gate, even when the reload
        // below is skipped.
        sc.sendState()

        // 遷移後に再び戻って来た時(カート画面再表示時)には更新しない
        if (doRefreshOnResume) {
            // ユーザー情報再取得
            loadUserInfo()
            // カート再取得
            loadCartInfo()
        }
        // Reset after the check, so a skip requested by a click applies to exactly one resume.
        doRefreshOnResume = true
    }

    /**
     * {@inheritDoc}
     */
    override fun onPause() {
        super.onPause()

        // APIリクエストキャンセル
        if (this::memberCall.isInitialized) {
            memberCall.cancel()
        }
        if (this::pointListCall.isInitialized) {
            pointListCall.cancel()
        }
        if (this::cartListCall.isInitialized) {
            cartListCall.cancel()
        }
        if (this::cashlessShopCall.isInitialized) {
            cashlessShopCall.cancel()
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * 商品点数を保存しておく。保存した商品点数はカート画面を再生成したときの表示に使用される。
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // インスタンス変数: 商品点数、画面再生成時の表示用に保持
        val items = HashMap<String, Int?>()
        // A null shop list or null item lists yield an empty or partial map. Items with no itemUid
        // are left out, and a repeated itemUid keeps the count of the last item visited.
        for (shop in cartShopList ?: listOf()) {
            for (item in shop.itemList ?: listOf()) {
                val itemUid = item.itemUid
                if (itemUid != null) {
                    items[itemUid] = item.units
                }
            }
        }
        // Stored as a HashMap so onCreate can cast it back. For example, items "a" with 2 units
        // and "b" with 1 unit come back with those counts on the next first load.
        outState.putSerializable(KEY_ITEMS_UNITS, items)
    }

    /**
     * {@inheritDoc}
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 4 is treated as the login screen returning. resultCode is not checked,
        // so a cancelled login also sets the flag.
        if (4 == requestCode) { // ログイン画面から戻ってきたとき
            hasTriedToLogin = true
        }
    }

    /**
     * {@inheritDoc}
     * <p>カスタムスキームから表示している場合は、戻るボタン＝トップへ戻る、とした。
     */
    override fun onBackPressed() {
        if (customSchemeFlg) {
            // トップへ表示
            showHome()
            // finish() follows showHome(), so the cart opened from the link is removed rather than
            // left under the top screen.
            finish()
            return
        }

        super.onBackPressed()
    }

    /**
     * カスタムスキームから画面表示している場合のチェック
     * @param intent カスタムスキームから起動時のIntent
     */
    private fun checkCustomScheme(intent: Intent) {
        // Reset first, so an ordinary intent arriving through onNewIntent clears a flag left by an
        // earlier link launch. A missing data URI or host returns with the flag still false.
        customSchemeFlg = false
        if (Intent.ACTION_VIEW == intent.action) {
            val uri = intent.data ?: return
            val host = uri.host ?: return
            val allowHostList = ArrayList<String>()
            allowHostList.add(resources.getString(R.string.url_scheme_host_cart))
            allowHostList.add(resources.getString(R.string.url_scheme_host_cart_discount_list))
            allowHostList.add(resources.getString(R.string.url_scheme_host_cart_stock_list))

            // Only the three hosts read from string resources count as a cart link; any other host
            // leaves the flag false.
            if (allowHostList.contains(host)) {
                customSchemeFlg = true
            }
        }
    }

    /**
     * 初期化
     */
    private fun initialize() {
        // カートリスト
        setCartAdapter()

        // 最近チェックした商品リスト
        setFootprintAdapter()

        val searchItemBtn = findViewById<Button>(R.id.search_item)
        searchItemBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 商品検索ボタン計測
                val sc = ScCart(applicationContext)
                sc.sendAction(ScCart.Action.ItemSearchBtn.name)

                showHome()
            }
        })
    }

    /**
     * カート情報の表示とイベント処理定義
     */
    private fun setCartAdapter() {
        cartShopAdapter = CartShopAdapter(applicationContext)
        cartShopAdapter?.setListener(object : CartShopAdapter.CartShopListener {

            // Every item with the given itemUid, in every shop, gets the new count, and its shop's
            // refresh() runs once per matching item before the whole list is redrawn. The counts
            // reach the server only through createCartBeginParams.
            override fun onUnitChanged(itemUid: String, newUnit: Int) {
                // 商品数更新
                val cartShopDtoList = cartShopList ?: listOf()
                for (cartShop in cartShopDtoList) {
                    val itemList = cartShop.itemList ?: continue
                    val updateItem = itemList.filter { it.itemUid == itemUid }
                    for (cartItem in updateItem) {
                        cartItem.units = newUnit
                        cartShop.refresh()
                    }
                }
                cartShopAdapter?.notifyDataSetChanged()
            }

            override fun onCartItemClick(shopUrl: String, itemManageId: String) {

                // 商品詳細画面にIntentを渡して遷移
                showItemDetail(shopUrl, itemManageId)
                // Set after starting detail, so returning here does not rebuild cartShopList from
                // the server and drop unsent unit edits.
                doRefreshOnResume = false
            }

            override fun onDeleteClick(shopId: String, itemUid: String, shopUrl: String, itemManageId: String) {
                // Dialog表示
                val dialog = CommonDialogFragment.newInstance(null, R.string.label_cart_delete_dialog, R.string.label_cart_delete_dialog_positive, R.string.label_cart_delete_dialog_negative)
                dialog.setListener(object : CommonDialogFragment.OnClickListener {
                    override fun onClickPositive() {
                        // Positive adds the item to favorites and then removes it from the cart;
                        // negative only removes it. The two requests start back to back without
                        // waiting for each other.
                        addFavorite(shopUrl, itemManageId)
                        deleteItem(itemUid, shopId, itemManageId, shopUrl)
                    }

                    override fun onClickNegative() {
                        deleteItem(itemUid, shopId, itemManageId, shopUrl)
                    }
                })
                supportFragmentManager.beginTransaction().add(dialog, TAG_DELETE_DIALOG).commit()
            }

            override fun onPurchaseClick(shopId: String) {
                // カート一括購入サービス申込み
                val url = WebUrl.getCartBegin(applicationContext)
                // The form is built from the in-memory cartShopList for this shop only, so the
                // edited unit counts and the selected coupon are what get posted.
                val params = createCartBeginParams(applicationContext, cartShopList, shopId)

                postUrlByWebView(url, params)
            }

            override fun onCashlessHelp() {
                // キャッシュレス説明ページ
                postUrlByWebView(WebUrl.getCashless(applicationContext), null)
            }

            override fun onCouponClick(couponId: String) {
                showCouponDetail(couponId)
                doRefreshOnResume = false
            }

            override fun onCouponDialogClick(shopId: String) {
                // Does nothing if no loaded shop has this shopId.
                val cartShop = cartShopList?.firstOrNull { it.shopId == shopId } ?: return
                showCouponDialog(cartShop)
            }
        })

        val cartListView = findViewById<RecyclerView>(R.id.cart_list)
        // The adapter was assigned at the top of this method, so the non-null assertion holds.
        cartListView.setAdapterSafety(cartShopAdapter!!)
    }

    /**
     * クーポン利用設定ダイアログ
     * @param shop ショップ情報
     */
    internal fun showCouponDialog(shop: CartShopDto) {
        CartCouponDialog.show(this, shop, object : CartCouponDialog.CartCouponDialogListener {
            override fun onChange(selectedIndex: Int?) {
                // カート情報更新
                shop.selectedCouponIndex = selectedIndex
                cartShopAdapter?.notifyDataSetChanged()
            }

            override fun onCancel() {
                // NOP
            }
        })
    }

    /**
     * 最近チェックした商品リストの初期設定
     */
    private fun setFootprintAdapter() {
        // チェックした商品をお気に入りリストに追加する時の処理などを定義する
        val listener = object : ItemCassetteGridSimpleAdapter.OnClickListener {
            override fun onClick(shopUrl: String, itemManageId: String) {
                // 資材クリック計測
                val sc = ScCart(applicationContext)
                sc.sendAction(ScCart.Action.ItemHistoryCassette.name)
                // 商品詳細画面にIntentを渡して遷移
                showItemDetail(shopUrl, itemManageId)
                doRefreshOnResume = false
            }

            // isAdded picks between tracking plus add and tracking plus delete. No list refresh
            // follows either request here.
            override fun onFavorite(shopUrl: String, itemManageId: String, isAdded: Boolean) {
                // お気に入りの追加／解除
                if (isAdded) {
                    //お気に入り追加計測
                    val sc = ScCart(applicationContext)
                    sc.sendAction(ScCart.Action.FavoriteAdd.name)

                    addFavorite(shopUrl, itemManageId)
                } else {
                    //お気に入り解除計測
                    val sc = ScCart(applicationContext)
                    sc.sendAction(ScCart.Action.FavoriteDelete.name)

                    deleteFavorite(shopUrl, itemManageId)
                }
            }
        }

        // 初期設定
        footprintAdapter = ItemCassetteGridSimpleAdapter(applicationContext, listener)
        footprintAdapter?.numberOfItemNameLine = 2

        // RecyclerViewの整形
        val footprintListView = findViewById<RecyclerView>(R.id.footprint_list)
        footprintListView.addItemDecoration(HorizontalRecyclerViewDecoration.createItemDecoration(applicationContext))
        footprintListView.setAdapterSafety(footprintAdapter!!)
    }

    /**
     * ユーザ情報の取得、表示
     */
    private fun loadUserInfo() {
        // A logged-out user gets no member request, and the info area is hidden.
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            // 情報エリアを非表示
            val userInfoArea = findViewById<ConstraintLayout>(R.id.user_info_area)
            userInfoArea.visibility = View.GONE
            return
        }

        //会員データの取得
        memberCall = MemberService(applicationContext).callAccount(object : AuthModelCallback<MemberAccountResponse>() {
            // On success only the nickname is set. The info area becomes visible only after
            // loadPointInfo succeeds, so the two requests run one after the other.
            override fun onResponse(result: MemberAccountResponse) {

                // ニックネーム設定
                val nicknameText = findViewById<TextView>(R.id.nickname_text)
                nicknameText.text = result.nickname
                // 所有ポンパレポイントの取得、表示
                loadPointInfo()
            }

            // A member failure hides the area, and the point request is never made.
            override fun onFailure(t: Throwable?) {
                // 情報エリアを非表示
                val userInfoArea = findViewById<ConstraintLayout>(R.id.user_info_area)
                userInfoArea.visibility = View.GONE
            }
        })
    }

    /**
     * 所有ポンパレポイント情報取得
     * <p>{@link .loadUserInfo}の中で呼び出される
     */
    private fun loadPointInfo() {
        // Replaces pointListCall each time, so onPause cancels only the most recent point request.
        pointListCall = MemberService(applicationContext).callPointList(object : AuthModelCallback<PointListResponse>() {
            override fun onResponse(result: PointListResponse) {

                // 所有ポンパレポイント設定
                val pointText = findViewById<TextView>(R.id.point_text)
                pointText.text = result.totalPoint.toStringWithSeparator()

                // 情報エリアを表示
                val userInfoArea = findViewById<ConstraintLayout>(R.id.user_info_area)
                userInfoArea.visibility = View.VISIBLE

                // adapterにセット
                cartShopAdapter?.setMainPoint(result.mainPtShbts)
                // The response's main point value is handed to the adapter, and the list is
                // redrawn so the shop rows can use it.
                cartShopAdapter?.notifyDataSetChanged()
            }

            // An invalid token here hides the info area without redirecting to login, unlike the
            // cart request.
            override fun onInvalidToken(result: PointListResponse) {
                // 情報エリアを非表示
                val userInfoArea = findViewById<ConstraintLayout>(R.id.user_info_area)
                userInfoArea.visibility = View.GONE
            }
        })
    }

    /**
     * カート情報取得
     */
    private fun loadCartInfo() {
        // A logged-in user always triggers the cart request. A logged-out user triggers it only if
        // a cartKeyId has been issued; otherwise the empty layout is shown.
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            // 未ログイン時にcartKeyIdが未発行の場合は取得しない
            if (CartUtil.readCartKeyId(applicationContext) == null) {
                resetLayout(false)
                return
            }
        }
        // Progress表示
        showProgress()
        // API
        cartListCall = CartService(applicationContext)
                .callList(ImageSize.S300, object : AuthModelCallback<CartListResponse>() {
                    // The badge count is updated as soon as the list arrives, before the cashless
                    // lookups finish and the list is drawn. Progress stays up until
                    // doProcessAtReadyCartInfo.
                    override fun onResponse(response: CartListResponse) {
                        // キャッシュレス対象ショップ情報取得
                        loadCashlessShopInfo(response)

                        // カート内商品数の更新
                        setCartItemCount(response.cartInfo?.itemSum ?: 0)
                    }

                    override fun onInvalidToken(response: CartListResponse) {
                        // Progressを消す
                        dismissProgress()
                        resetLayout(false)
                        // カート内商品数の更新
                        setCartItemCount(0)
                        // ログイン画面に遷移
                        val intent = Intent(applicationContext, LoginAuthPromotionActivity::class.java)
                        // An invalid token clears the list and the badge count before sending the
                        // user to LoginAuthPromotionActivity.
                        transitionLogin(intent)
                    }

                    // A failure goes through showError, which also hides progress and shows the
                    // empty layout.
                    override fun onFailure(t: Throwable?) {
                        // エラーダイアログを表示
                        showError()
                    }
                })
    }

    /**
     * エラーダイアログを表示
     * @param errors エラー情報
     */
    private fun showApiError(errors: List<ResponseBase.ErrorInfo>? = null) {
        // Passes 2 to showApiErrorDialog, with the response errors when given. showError and the
        // cart paths pass 1 instead.
        if (errors != null) {
            showApiErrorDialog(2, errors)
        } else {
            showApiErrorDialog(2)
        }
    }

    /**
     * エラーダイアログを表示
     */
    private fun showError() {
        // Progress is dismissed here because this ends the cart load started in loadCartInfo.
        dismissProgress()
        resetLayout(false)
        // カート内商品数の更新
        setCartItemCount(0)
        //エラー表示
        showApiErrorDialog(1)
    }

    /**
     * キャッシュレス対象ショップ情報取得
     * @param cartList カート情報
     */
    private fun loadCashlessShopInfo(cartList: CartListResponse) {
        // A null or empty shop list skips the cashless lookups and draws the cart straight away.
        val shopInfoList = cartList.cartInfo?.shopInfoList
        if (shopInfoList != null && !shopInfoList.isEmpty()) {
            val cashlessCheckShopUrlList = ArrayList<String>()
            // Insertion-ordered map that callCashlessShop fills with shopUrl to point rate. Shops
            // without a URL are never looked up and end up with a null rate.
            val cashlessShopMap = linkedMapOf<String, Int?>()
            for (shopInfo in shopInfoList) {
                shopInfo.shopUrl?.let {
                    cashlessCheckShopUrlList.add(it)
                }
            }
            // 先頭のショップ情報取得
            callCashlessShop(cartList, cashlessCheckShopUrlList, cashlessShopMap)
        } else {
            doProcessAtReadyCartInfo(cartList)
        }
    }

    /**
     * キャッシュレス対象ショップ情報取得
     * @param cartList カート情報
     * @param cashlessCheckShopUrlList 対象ショップURLsリスト
     * @param cashlessShopMap API情報保持
     */
    private fun callCashlessShop(cartList: CartListResponse, cashlessCheckShopUrlList: MutableList<String>, cashlessShopMap: MutableMap<String, Int?>) {
        // Works through the URL list from the head. Each success records a rate, removes that URL
        // and recurses until the list is empty. For shops A, B and C that is three requests in
        // order, and the map reaches doProcessAtReadyCartInfo only after C answers.
        if(!cashlessCheckShopUrlList.isEmpty()) {
            // Each step replaces cashlessShopCall, so onPause cancels whichever lookup is in
            // flight.
            cashlessCheckShopUrlList.first().let { shopUrl ->
                // 先頭のショップ情報取得
                cashlessShopCall = MyPageService(applicationContext).callCashlessShop(shopUrl, object : ModelCallback<CashlessShopResponse>() {
                    override fun onResponse(response: CashlessShopResponse) {
                        // A rate is kept only when reduceFlg is true; otherwise the shop is
                        // recorded with null.
                        val rate = if (response.reduceFlg == true) response.pointRate else null
                        cashlessShopMap[shopUrl] = rate
                        // ショップURLリストより削除
                        cashlessCheckShopUrlList.removeAt(0)
                        if(!cashlessCheckShopUrlList.isEmpty()) {
                            // 再帰
                            callCashlessShop(cartList, cashlessCheckShopUrlList, cashlessShopMap)
                        } else {
                            // カート商品取得後の処理
                            doProcessAtReadyCartInfo(cartList, cashlessShopMap)
                        }
                    }

                    // A failure on any shop stops the chain and draws the cart without the map, so
                    // rates already gathered for earlier shops are not shown either.
                    override fun onFailure(t: Throwable?) {
                        //再帰ループ終了
                        // カート商品取得後の処理
                        doProcessAtReadyCartInfo(cartList)
                    }
                })
            }
        }
    }

    /**
     * カートの商品取得完了後の処理
     * @param cartList カート情報
     * @param cashlessShopMap キャッシュレス対象ショップ情報
     */
    private fun doProcessAtReadyCartInfo(cartList: CartListResponse, cashlessShopMap: Map<String, Int?>? = null) {
        // レイアウトセット
        setCartInfo(cartList, cashlessShopMap)
        // 「最近チェックした商品」を取得
        loadFootprint()
        // Progressを消す
        dismissProgress()
    }

    /**
     * カート情報セット
     * @param cartList カート情報
     * @param cashlessShopMap キャッシュレス対象ショップ情報
     */
    private fun setCartInfo(cartList: CartListResponse, cashlessShopMap: Map<String, Int?>? = null) {
        val cartInfo = cartList.cartInfo
        if (cartInfo != null) {
            // itemsUnits is assigned only in onCreate. The restored counts are applied on the
            // first cart load of this instance only, then cleared.
            cartShopList = createCartShopList(cartInfo.shopInfoList, itemsUnits, cashlessShopMap)
            itemsUnits = null
            if (!cartShopList.isNullOrEmpty()) {
                // A non-empty list replaces the adapter contents. An empty list leaves the adapter
                // holding its previous data, hidden behind the empty layout.
                cartShopAdapter?.reset(cartShopList)
                resetLayout(true)
            } else {
                resetLayout(false)
            }
        } else {
            // A response without cartInfo is treated as an error: the list is hidden, and the
            // dialog gets the response errors only when hasError is set.
            resetLayout(false)
            // エラーダイアログ表示
            showApiErrorDialog(1, if (cartList.hasError) cartList.errors else null)
        }
    }

    /**
     * カートから商品の削除
     * @param itemUid	品番
     * @param shopId	店舗ID
     * @param itemManageId	商品ID
     * @param shopUrl	店舗URL
     */
    internal fun deleteItem(itemUid: String, shopId: String, itemManageId: String,
                            shopUrl: String) {
        // Progress表示
        showProgress()
        // API通信
        CartService(applicationContext)
                .callDelete(itemUid, shopId, object : AuthModelCallback<CartDeleteResponse>() {
                    // Progress is dismissed before the success check, and on success loadCartInfo
                    // shows it again for the reload.
                    override fun onResponse(response: CartDeleteResponse) {
                        // Progressを消す
                        dismissProgress()
                        // Only a successFlg equal to ApiFlag.On counts as deleted. Any other value
                        // shows the response errors and leaves the list as it is.
                        if (ApiFlag.On.stringValue == response.successFlg) {
                            /*
                             * カートからアイテムを削除計測
                             * カートの商品を削除時はeventにscRemoveをつける
                             */
                            val sc = ScContext(applicationContext)
                            sc.eventValues.scRemove = true
                            // The products value is a semicolon followed by shopUrl and
                            // itemManageId joined by an underscore, for example ";shopA_123".
                            sc.products = ";" + shopUrl + "_" + itemManageId
                            SiteCatalystUtil.trackAction(null, sc)
                            // カート一覧を再取得
                            loadCartInfo()
                        } else {
                            showApiErrorDialog(1, response.errors)
                        }
                    }

                    override fun onFailure(t: Throwable?) {
                        // Progressを消す
                        dismissProgress()
                        showApiErrorDialog(1, null)
                    }
                })
    }

    /**
     * お気に入りに追加
     * <p>この商品のお気に入りへ追加、カートから削除、にて呼び出される。
     */
    internal fun addFavorite(shopUrl: String, itemManageId: String) {
        // お気に入り追加
        FavoriteService(applicationContext).callAdd(shopUrl, itemManageId, object : AuthModelCallback<FavoriteAddResponse>() {
            override fun onResponse(response: FavoriteAddResponse) {
                // hasError is checked before successFlg. Only errors and failures produce feedback
                // here, and the cart is not reloaded after adding.
                if (response.hasError) {
                    showApiError(response.errors)
                    return
                }
                if (ApiFlag.On.stringValue == response.successFlg) {
                    // 成功時処理はここに書く
                } else {
                    // 失敗時処理はここに書く
                    // entity上のhasErrorを参照しなくても、successFlgで失敗条件の判定は可能
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiError()
            }
        })
    }

    /**
     * お気に入り解除
     * @param shopUrl	店舗URL
     * @param itemManageId	商品ID
     */
    private fun deleteFavorite(shopUrl: String, itemManageId: String) {
        // お気に入り削除
        FavoriteService(applicationContext).callDelete(shopUrl, itemManageId, object : AuthModelCallback<FavoriteDeleteResponse>() {
            override fun onResponse(response: FavoriteDeleteResponse) {
                // As in addFavorite, only errors and failures are shown, and nothing on screen
                // changes after a removal.
                if (response.hasError) {
                    showApiError(response.errors)
                    return
                }
                if (ApiFlag.On.stringValue == response.successFlg) {
                    // 成功時処理はここに書く
                } else {
                    // 失敗時処理はここに書く
                    // entity上のhasErrorを参照しなくても、successFlgで失敗条件の判定は可能
                }
            }

            override fun onFailure(t: Throwable?) {
                showApiError()
            }
        })
    }

    /**
     * 最近チェックした商品を取得
     * <p>最大20件取得
     */
    private fun loadFootprint() {
        // Requests at most 20 recently viewed items. The area is shown only for a non-empty list
        // and is hidden for empty, null or failed responses.
        FootprintService(applicationContext).callList(20, callback = object : AuthModelCallback<FootprintResponse>() {
            override fun onResponse(response: FootprintResponse) {
                // チェックしたアイテム履歴があれば、リスト表示
                val itemInfoList = response.itemInfoList
                if (itemInfoList != null && !itemInfoList.isEmpty()) {
                    footprintAdapter?.reset(FootprintToItemCassetteConverter().invoke(itemInfoList))
                    val rootLayout = findViewById<LinearLayout>(R.id.footprint_area)
                    rootLayout.visibility = View.VISIBLE
                } else {
                    val rootLayout = findViewById<LinearLayout>(R.id.footprint_area)
                    rootLayout.visibility = View.GONE
                }
            }

            override fun onFailure(t: Throwable?) {
                val rootLayout = findViewById<LinearLayout>(R.id.footprint_area)
                rootLayout.visibility = View.GONE
            }
        })
    }

    /**
     * 画面レイアウトリセット
     * @param hasItem true:商品あり false:商品なし
     */
    private fun resetLayout(hasItem: Boolean) {
        // Exactly one of the cart list and the empty-cart layout is visible after this call.
        if (hasItem) {
            // カート商品リスト表示
            val cartListView = findViewById<RecyclerView>(R.id.cart_list)
            cartListView.visibility = View.VISIBLE
            // カート商品なし表示 を 非表示
            val emptyLayout = findViewById<LinearLayout>(R.id.empty_layout)
            emptyLayout.visibility = View.GONE
        } else {
            // カート商品リスト表示　を　非表示
            val cartListView = findViewById<RecyclerView>(R.id.cart_list)
            cartListView.visibility = View.GONE
            // カート商品なし表示を表示
            val emptyLayout = findViewById<LinearLayout>(R.id.empty_layout)
            emptyLayout.visibility = View.VISIBLE
        }
    }

    /**
     * カートDTOの作成
     * @param shopInfoList カートAPI結果のショップリスト
     * @param itemsUnits 読み込み時に商品数を指定したい場合用のParam。itemUid, unit
     * @param cashlessShopMap キャッシュレス対応対象ショップ一覧
     * @return Shopでgroupingされたカート情報リスト
     */
    private fun createCartShopList(shopInfoList: List<ShopInfo>?, itemsUnits: Map<String, Int?>?, cashlessShopMap: Map<String, Int?>? = null): List<CartShopDto> {
        // Returns an empty list for null or empty input. A shop with a null item list still yields
        // a CartShopDto with no items.
        val cartList = ArrayList<CartShopDto>()
        if (shopInfoList == null || shopInfoList.isEmpty()) {
            return cartList
        }
        for (shopInfo in shopInfoList) {
            val items = ArrayList<CartItemDto>()
            val itemList = shopInfo.itemInfoList
            if (itemList != null) {
                for (itemInfo in itemList) {
                    val cartItem = CartItemDto(shopInfo.shopId, shopInfo.shopUrl, itemInfo)
                    if (itemsUnits != null) {
                        // A saved count overrides the count the CartItemDto was built with only
                        // when the saved count is non-null. For example, a saved count of 3 for
                        // item x sets x to 3 and leaves the other items as built.
                        val units = itemsUnits[itemInfo.itemUid]
                        if (units != null) {
                            cartItem.units = units
                        }
                    }
                    items.add(cartItem)
                }
            }
            // refresh() is called last, after every field including itemList has been set.
            val cartShop = CartShopDto().apply {
                shopId = shopInfo.shopId
                shopUrl = shopInfo.shopUrl
                shopName = shopInfo.shopName
                rCouponExcludeFlg = shopInfo.rCouponExcludeFlg
                // Shops missing from the map, or recorded with a null rate, get a null
                // cashlessPointRate.
                cashlessPointRate = cashlessShopMap?.get(shopInfo.shopUrl)
                this.itemList = items
                availableCouponList = shopInfo.availableCouponList
                littleMoreUsableCouponList = shopInfo.littleMoreUsableCouponList
                refresh()
            }
            cartList.add(cartShop)
        }
        return cartList
    }

    /**
     * カート一括購入サービス用リクエストパラメータ作成
     */
    internal fun createCartBeginParams(context: Context,
                                       cartShopList: List<CartShopDto>?, shopId: String): WebViewActivity.WebViewParams? {
        // size counts the items written and also serves as the index in the cartItemList[n] keys.
        var size = 0
        val params = WebViewActivity.WebViewParams()
        val cartKeyId = CartUtil.readCartKeyId(context)
        if (cartKeyId != null) {
            params.put("cartKeyId", cartKeyId)
        }
        if (AccountUtil.isStatusLogin(context)) {
            AccountUtil.setWebViewParams(context, params)
        }
        // The code verifier is added only when it exists and is non-empty.
        AccountUtil.loadCodeVerifier(context)?.let {
            if (it.isNotEmpty()) {
                params.put("codeVerifier", it)
            }
        }
        params.put("s", shopId)

        // Only the first shop whose shopId matches contributes items. For two items the keys are
        // cartItemList[0].i, cartItemList[0].units and cartItemList[0].waitingFlg, then the same
        // three with [1].
        cartShopList?.firstOrNull { it.shopId == shopId }?.let { cartShop ->
            cartShop.itemList?.let { itemList ->
                for (item in itemList) {
                    val pre = "cartItemList[$size]."
                    params.put(pre + "i", item.itemUid)
                    params.put(pre + "units", item.units.toString())
                    // Every item is sent with waitingFlg set to ApiFlag.Off.
                    params.put(pre + "waitingFlg", ApiFlag.Off.stringValue)
                    size++
                }
            }
            // When the shop has a coupon in use, its id is sent along with usableCouponFlg set to
            // "true".
            cartShop.getUseCoupon()?.let {
                params.put("useCouponId", it.couponId)
                params.put("usableCouponFlg", true.toString())
            }
        }

        // Returns null when no item was written, such as for an unknown shopId or an empty item
        // list, even though the key and login parameters were already put.
        return if (size == 0) null else params
    }

}
