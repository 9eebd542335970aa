/*
 * Shows the coupons usable for the item passed in the "itemInfo" argument and lets the user open
 * or get each one. onCreateView reads the argument and starts loadCoupon, whose asynchronous
 * callback inflates one cassette per coupon into list_usable_coupon and records each in
 * couponTargetViewMap by coupon id, in list order. switchDisplayToggleSeeMoreCouponCassette reads
 * that map and isSeeMoreCouponFlg to show either every cassette or only the first. When the get
 * API reports an invalid token, the pending operation is stored in mBeforeLoginCouponOperation and
 * login opens, and onActivityResult reloads the coupons and replays that operation. Callbacks and
 * helpers check isAdded first, and onPause cancels both in-flight calls.
 */
package jp.co.solnevan.android.ponparemall.activity.app.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractFragment
import jp.co.solnevan.android.ponparemall.activity.ApiErrorDialogFragment
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.mypage.CouponDetailActivity
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.CouponDiscountKind
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScContext
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScItemDetail
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.coupon.CouponService
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponAvailableResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.CouponGetResponse
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponAvailableInfo
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponDetailInfo
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.ui.view.SquareWebImageView
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.LayoutUtil
import jp.co.solnevan.android.ponparemall.util.PicassoUtil
import retrofit2.Call

/**
 * 商品詳細での有効クーポン表示用 Fragment
 */
class UsableCouponFragment : AbstractFragment() {

    // アタッチ先の Context
    private var mContext: Context? = null

    /**
     * Kept so onPause can cancel it; each loadCoupon overwrites it, so only the latest request can
     * be cancelled.
     */
    private var couponAvailableCall: Call<CouponAvailableResponse>? = null
    /**
     * Holds the latest request from getCoupon, for the same cancellation in onPause.
     */
    private var couponGetCall: Call<CouponGetResponse>? = null

    /**
     * 引数で受け取った商品情報
     */
    private lateinit var itemInfo: ItemInfo

    /**
     * 有効クーポン表示の制御モード。
     */
    private var isSeeMoreCouponFlg: Boolean = false

    /**
     * Set from the inflated layout and returned by onCreateView; every other view lookup goes
     * through requireView.
     */
    private var rootView: View? = null

    /**
     * クーポン取得エリア の View 情報（クーポンコード別）
     */
    private var couponTargetViewMap: MutableMap<String, View>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Only starts the asynchronous coupon request here; the cassettes are built later in its
     * callback, after the view is in place.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // 画面を生成
        rootView = inflater.inflate(R.layout.fragment_usable_coupon, container, false)

        // バンドル情報を取得
        val b = arguments
        if (b != null) {
            itemInfo = b.getParcelable<Parcelable>("itemInfo") as ItemInfo
        }

        // 制御モード初期
        isSeeMoreCouponFlg = false

        loadCoupon()

        return rootView
    }

    /**
     * Only request code 4 (the login return) and 25 (the coupon detail return) are handled; any
     * other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 画面が離れていれば処理しない。
        if (!isAdded) {
            return
        }

        when (requestCode) {
            4 -> {
                // ログイン画面からの戻り
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The list is reloaded before the saved operation is replayed so the cassettes
                    // reflect the newly logged-in account.
                    loadCoupon()

                    // 元々の操作を継続する。
                    when {
                        // A null mode, as set by CouponOperation's defaults, matches neither
                        // branch, so nothing is replayed.
                        mBeforeLoginCouponOperation.mode == CouponOperationMode.SHOW -> showCouponDetail(mBeforeLoginCouponOperation.couponId)
                        mBeforeLoginCouponOperation.mode == CouponOperationMode.GET -> getCoupon(mBeforeLoginCouponOperation.couponId)
                    }
                }

                // 保持していた操作をクリア
                mBeforeLoginCouponOperation.couponId = ""
                // The saved operation is cleared whether login succeeded or was cancelled, so a
                // later return from login cannot replay it again.
                mBeforeLoginCouponOperation.mode = CouponOperationMode.NONE
            }
            // The reload runs for any resultCode, including a cancelled detail screen.
            25 -> {
                // クーポン詳細画面からの戻り：有効クーポンを再取得する
                loadCoupon()
            }
            else -> { /* NOP */
            }
        }
    }

    /**
     * Opening sets the flag, logs the CouponMore action, and then expands; closing only clears the
     * flag and collapses, with no logging.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 有効クーポン エリアの展開
        requireView().findViewById<TextView>(R.id.text_open_more_coupon).setOnClickListener {
            isSeeMoreCouponFlg = true
            sendSiteCatalyst(ScItemDetail.Action.CouponMore.name)
            switchDisplayToggleSeeMoreCouponCassette()
        }

        // 有効クーポン エリアの収納
        requireView().findViewById<TextView>(R.id.text_close_more_coupon).setOnClickListener {
            isSeeMoreCouponFlg = false
            switchDisplayToggleSeeMoreCouponCassette()
        }
    }

    /**
     * ライフサイクルでの Pause
     */
    override fun onPause() {
        // Cancelling here does not replace the isAdded checks in the callbacks, which still guard
        // any response that arrives after detach.
        super.onPause()

        // API キャンセル
        if (couponAvailableCall != null) {
            couponAvailableCall!!.cancel()
        }
        if (couponGetCall != null) {
            couponGetCall!!.cancel()
        }
    }

    /**
     * 有効クーポンの表示
     */
    private fun loadCoupon() {

        // No request is made when the item has no shopUrl or itemManageId, or when the fragment
        // has no activity.
        val shopUrl = itemInfo.shopUrl ?: return
        val itemManageId = itemInfo.itemManageId ?: return

        // retrofit 使って非同期処理
        val context: Context = activity?.applicationContext ?: return

        // The service gets the application context; the callback touches views only after
        // confirming isAdded.
        couponAvailableCall = CouponService(context).callAvailable(
                shopUrl,
                itemManageId,
                callback = object : AuthModelCallback<CouponAvailableResponse>() {
                    override fun onResponse(response: CouponAvailableResponse) {

                        // 画面が離れていれば処理しない。
                        if (!isAdded) {
                            return
                        }

                        // A null or empty list skips showAvailableCouponInfo, so cassettes from an
                        // earlier load stay as they were.
                        val couponInfoList = response!!.couponInfoList
                        // 取得に成功した場合
                        if (couponInfoList != null && !couponInfoList.isEmpty()) {
                            // カセットにクーポン情報を設定
                            showAvailableCouponInfo(couponInfoList)
                        }
                    }
                })
    }

    /**
     * これから使える クーポン 情報を追加する
     */
    private fun showAvailableCouponInfo(couponList: List<CouponAvailableInfo>) {

        // 有効なクーポンを表示
        val layout_usable_coupon = requireView().findViewById<View>(R.id.layout_usable_coupon) as LinearLayout
        // The coupon area becomes visible only once at least one coupon has arrived.
        layout_usable_coupon.visibility = View.VISIBLE

        // A fresh LinkedHashMap on each load keeps insertion order equal to list order, which is
        // how the collapse step knows which cassette is first.
        couponTargetViewMap = LinkedHashMap()

        val inflater = activity?.layoutInflater ?: return

        // 一旦クリア
        requireView().findViewById<LinearLayout>(R.id.list_usable_coupon).removeAllViews()

        // 各クーポンの詳細を表示
        for (coupon in couponList) {

            // Inflated against list_usable_coupon for its layout parameters but not attached; the
            // next line adds it.
            val couponCassetteView = inflater.inflate(R.layout.adapter_layout_usable_coupon, requireView().findViewById<View>(R.id.list_usable_coupon) as ViewGroup, false)
            requireView().findViewById<LinearLayout>(R.id.list_usable_coupon).addView(setCouponInfoToCassetteView(couponCassetteView, coupon))
            // A coupon without an id is still displayed, but since it is not in the map, the
            // expand/collapse toggle never hides it; for a repeated id, the later cassette
            // replaces the earlier one in the map.
            val couponId = coupon.couponId ?: continue

            // クーポン取得エリアの View を保持する
            couponTargetViewMap?.put(couponId, couponCassetteView)
        }

        // クーポンが複数ある場合、最初の 1 つ以外は非表示で追加しておく
        if (couponList.size > 1) {
            // Example: with three coupons and the flag false, the first cassette stays visible,
            // the other two become GONE and the open text shows; with a single coupon the toggle
            // texts are left as the layout sets them.
            switchDisplayToggleSeeMoreCouponCassette()
        }
    }

    /**
     * クーポンカセットに情報を設定
     */
    private fun setCouponInfoToCassetteView(view: View, coupon: CouponAvailableInfo): View {

        // Captured by the click listeners below; it may be null, which getCoupon ignores.
        val couponId = coupon.couponId

        val imageUsableCoupon = view.findViewById<SquareWebImageView>(R.id.image_usable_coupon)
        PicassoUtil.loadUriCrop(coupon.couponImgUrl, imageUsableCoupon, R.drawable.top_err)
        // クーポン画像のクリックリスナ
        imageUsableCoupon.setOnClickListener { showCouponDetail(couponId) }

        // クーポン名
        val textCouponName = view.findViewById<TextView>(R.id.text_usable_coupon_name)
        textCouponName.text = coupon.couponName
        textCouponName.setOnClickListener { showCouponDetail(couponId) }

        // クーポン種別表示
        when (CouponDiscountKind.from(coupon.dscntKind)) {
            CouponDiscountKind.Rate -> {
                val textDiscountRate = view.findViewById<TextView>(R.id.text_usable_coupon_discount_value)
                textDiscountRate.text = coupon.dscntRate.toString()
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_unit).setText(R.string.label_percent)
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_unit).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_suffix).visibility = View.VISIBLE
            }
            CouponDiscountKind.Price -> {
                val textDiscountPrice = view.findViewById<TextView>(R.id.text_usable_coupon_discount_value)
                textDiscountPrice.text = LayoutUtil.getFormat3Separator(coupon.dscntPrice)
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_unit).setText(R.string.label_yen)
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_unit).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_suffix).visibility = View.VISIBLE
            }
            CouponDiscountKind.Shipping -> {
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_value).setText(R.string.label_coupon_dscnt_shipping)
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_unit).visibility = View.GONE
                view.findViewById<TextView>(R.id.text_usable_coupon_discount_suffix).visibility = View.GONE
            }
            else -> {
            }
        }

        // 終了日を設定
        var formattedDate: String? = null
        // applyEndTs is parsed with CouponDetailInfo.TS_FORMAT and rewritten with the resource
        // format, both in Locale.US; only ParseException is caught.
        try {
            val formattedFormat = SimpleDateFormat(CouponDetailInfo.TS_FORMAT, Locale.US)
            val resultFormat = SimpleDateFormat(getString(R.string.label_item_available_coupon_ts_format), Locale.US)
            formattedDate = resultFormat.format(formattedFormat.parse(coupon.applyEndTs))
        } catch (e: ParseException) {
            // 解析できなければ終了日は表示しない
        }

        val textDiscountTerm = view.findViewById<TextView>(R.id.text_usable_coupon_term)
        if (formattedDate == null) {
            // INVISIBLE rather than GONE keeps the term's space in the row.
            textDiscountTerm.visibility = View.INVISIBLE
        } else {
            // The formatted end date gets "まで" appended, so the row reads as "until <date>".
            textDiscountTerm.text = String.format("%sまで", formattedDate)
        }
        // Already-got coupons show the got marker and never receive a get listener; otherwise the
        // get button is shown and wired to getCoupon.
        if (coupon.couponGotFlg.toBoolean() == true) {
            view.findViewById<RelativeLayout>(R.id.button_get_coupon).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.button_got_coupon_already).visibility = View.VISIBLE
        } else {
            view.findViewById<RelativeLayout>(R.id.button_get_coupon).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.button_got_coupon_already).visibility = View.GONE
            // クーポン取得のクリックリスナー設定
            view.findViewById<RelativeLayout>(R.id.button_get_coupon).setOnClickListener { getCoupon(couponId) }
        }

        // The same view that was passed in is returned so the caller can add it directly.
        return view
    }

    /**
     * クーポン情報（複数）の展開/収納を切り替える
     */
    private fun switchDisplayToggleSeeMoreCouponCassette() {

        // 画面離脱中
        if (!isAdded) {
            return
        }

        // Expanded mode hides both toggle texts and makes every mapped cassette visible.
        if (isSeeMoreCouponFlg) {
            // すべて展開する
            requireView().findViewById<TextView>(R.id.text_close_more_coupon).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_open_more_coupon).visibility = View.GONE
            if (couponTargetViewMap != null) {
                for ((_, value) in couponTargetViewMap!!) {
                    value.visibility = View.VISIBLE
                }
            }

        } else {

            // 1個目を残して閉じる
            requireView().findViewById<TextView>(R.id.text_close_more_coupon).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_open_more_coupon).visibility = View.VISIBLE
            // The first map entry is skipped, so exactly the first recorded cassette stays as it
            // was while the rest become GONE.
            var first = true
            if (couponTargetViewMap != null) {
                for ((_, value) in couponTargetViewMap!!) {
                    if (first) {
                        first = false
                        continue
                    }
                    value.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 保持しておく情報（ログインの前）
     */
    private val mBeforeLoginCouponOperation = CouponOperation()

    /**
     * 保持しておく情報のための操作種別
     */
    private enum class CouponOperationMode {
        // SHOW replays opening the coupon detail, GET replays the coupon get call, and NONE
        // replays nothing.
        SHOW,
        GET,
        NONE
    }

    /**
     * 保持しておく情報のための内部クラス
     */
    private inner class CouponOperation {
        /**
         * Both fields are written in onInvalidToken and read and cleared in onActivityResult.
         */
        internal var mode: CouponOperationMode? = null
        internal var couponId: String? = null
    }

    // ///////////////////////////////////////////////////////////////////////
    // ActivityFragment のような動作
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 親 Fragment があればそちらから Activity を起動する
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // When nested, the request is started from the parent fragment, so the parent's
        // onActivityResult is the one that receives the result.
        val parent = parentFragment
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode)
        } else {
            super.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * クーポン詳細画面を表示
     */
    private fun showCouponDetail(couponId: String?) {
        // 画面離脱中
        if (!isAdded) {
            return
        }

        // アクティビティが有効
        if (activity != null) {

            // SiteCatalyst
            sendSiteCatalyst(ScItemDetail.Action.CouponCassette.name)

            // 遷移
            CouponDetailActivity.startForResult(this, couponId)
        }
    }

    /**
     * クーポンを取得する
     */
    private fun getCoupon(couponId: String?) {

        // Cassettes whose coupon had no id cannot be got.
        if (couponId == null) {
            return
        }

        // retrofit 使って非同期処理
        val activity = activity ?: return
        val context: Context = activity.applicationContext

        // The response is checked in order: hasError shows the error list, then successFlg equal
        // to ApiFlag.On.stringValue counts as success, and anything else shows the message only
        // when one is present.
        couponGetCall = CouponService(context).callDirectGet(
                couponId,
                object : AuthModelCallback<CouponGetResponse>() {
                    override fun onResponse(response: CouponGetResponse) {

                        // 画面離脱中
                        if (!isAdded) {
                            return
                        }

                        if (response.hasError) {
                            showAlertDialog(response.errors!!)
                        } else if (ApiFlag.On.stringValue == response.successFlg) {

                            // 成功した場合
                            val couponView = couponTargetViewMap?.get(couponId) as View

                            // Only that cassette's button is switched to the got state; the list
                            // is not reloaded.
                            couponView.findViewById<RelativeLayout>(R.id.button_get_coupon).visibility = View.GONE
                            couponView.findViewById<RelativeLayout>(R.id.button_got_coupon_already).visibility = View.VISIBLE

                            // 獲得しました表示
                            Toast.makeText(
                                    activity,
                                    R.string.label_item_available_coupon_got_coupon,
                                    Toast.LENGTH_LONG).show()

                            // SiteCatalyst
                            val param = ScItemDetail(activity.applicationContext).getScContext()
                            // Analytics parameters for the get action; prop52 and eVar67 both
                            // carry the item's shopUrl.
                            param.prop10 = "store:goods:item:getCoupon"
                            param.prop52 = itemInfo.shopUrl
                            param.eVar67 = itemInfo.shopUrl
                            param.eVar2 = "D=c3"
                            param.eVar4 = "D=c4"
                            sendSiteCatalyst(ScItemDetail.Action.CouponGet.name, param)

                        } else {
                            // 失敗した場合
                            if (!TextUtils.isEmpty(response.message)) {
                                showAlertDialog(response.message!!)
                            }
                        }
                    }

                    // The coupon id and GET mode are saved before showLogin so the login return in
                    // onActivityResult can retry this same get.
                    override fun onInvalidToken(response: CouponGetResponse) {

                        // 画面離脱中
                        if (!isAdded) {
                            return
                        }

                        mBeforeLoginCouponOperation.mode = CouponOperationMode.GET
                        mBeforeLoginCouponOperation.couponId = couponId
                        showLogin()
                    }

                    // Transport failures show the connection error dialog instead of an API
                    // message.
                    override fun onFailure(t: Throwable?) {

                        // 画面離脱中
                        if (!isAdded) {
                            return
                        }
                        showApiErrorDialog()
                    }
                })
    }

    /**
     * ログイン画面を表示
     */
    private fun showLogin() {
        // 画面離脱中
        if (!isAdded) {
            return
        }

        val activity = activity ?: return

        // Called with the activity before the login screen is launched.
        AccountUtil.setInvalidTokenLogout(activity, false)

        // 遷移
        val nextIntent = Intent(activity, LoginAuthPromotionActivity::class.java)
        // Launched through transitionLogin rather than this class's startActivityForResult.
        transitionLogin(nextIntent)
    }

    /**
     * ダイアログ
     */
    private fun showAlertDialog(errors: List<ResponseBase.ErrorInfo>) {

        // 画面離脱中
        if (!isAdded) {
            return
        }

        val activity = activity ?: return

        // ErrorMessageUtil turns the error list into one dialog message for the string overload
        // below.
        showAlertDialog(ErrorMessageUtil.getDialogMessage(activity, errors))
    }

    /**
     * This overload checks neither isAdded nor activity; its callers do that first.
     */
    private fun showAlertDialog(message: String?) {
        // ダイアログ定義
        val fragment = ApiErrorDialogFragment.newInstance(
                0, message)
        // The dialog is added through childFragmentManager under the tag "alertDialog", so it
        // belongs to this fragment.
        childFragmentManager.beginTransaction().add(fragment, "alertDialog").commit()
    }

    /**
     * 接続不良
     */
    private fun showApiErrorDialog() {

        // 画面離脱中
        if (!isAdded) {
            return
        }

        // The dialog is built from this fragment's activity.
        val activity = activity ?: return
        // ダイアログ定義
        val df = ErrorDialogFragment.newInstance(activity)
        // Shown through childFragmentManager under the tag "hasCancelAlertDialog".
        df.show(childFragmentManager, "hasCancelAlertDialog")
    }


    /**
     * 接続エラーのダイアログ
     */
    class ErrorDialogFragment : AbstractDialogFragment() {

        /**
         * Set only by newInstance.
         */
        private var localContext: Context? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The OK button just dismisses the dialog; no other action follows.
            return AlertDialog.Builder(localContext ?: activity)
                    .setMessage(getString(R.string.msg_connection_error))
                    .setPositiveButton(R.string.label_ok){ _: DialogInterface, _: Int -> dismiss() }
                    .create()
        }
        companion object {
            /**
             * Builds the dialog fragment with the activity passed in by showApiErrorDialog.
             */
            fun newInstance(context: Context): ErrorDialogFragment {
                val fragment = ErrorDialogFragment()
                // The context is held only in this field, not in the arguments Bundle, so a
                // fragment recreated from saved state builds its dialog from its activity.
                fragment.localContext = context
                return fragment
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // ActivityFragment のような動作（ここまで
    // ///////////////////////////////////////////////////////////////////////

    /**
     * SiteCatalyst 送信
     *
     * @param name　アクション
     * @param scContext　パラメータ（null ならパラメータなし）
     */
    private fun sendSiteCatalyst(name: String, scContext: ScContext? = null) {

        // 画面離脱中
        if (!isAdded) {
            return
        }

        // The activity is the context for ScItemDetail; with a ScContext the action is sent with
        // those parameters, otherwise by name alone.
        val sc = activity ?: return
        val s = ScItemDetail(sc)
        if (scContext != null) {
            s.sendAction(scContext, name)
        } else {
            s.sendAction(name)
        }
    }
}
