/*
 * Shows the shipping methods and fees of one item for a chosen prefecture, and lets the user
 * change that prefecture. onCreate reads the prefecture code, shop URL and item ID from the
 * intent, then setView labels the area button and starts the fee request. Each response clears and
 * rebuilds the method rows and the next-day cutoff block from the same list. Picking a prefecture
 * overwrites prefCode, stores it in default shared preferences, relabels the button and sends a
 * new request. Only the latest request is kept, because each new call cancels the one before it.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.common.PrefecturePickerDialog
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScDeliveryList
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.ShippingCostResponse

import retrofit2.Call

/**
 * 配送形態画面
 *
 * 商品詳細から遷移した場合 : 必要な配送先情報を受け取る
 */
class ShippingTypeActivity : AbstractDrawerActivity() {
    /**
     * Extra keys shared by createIntent and onCreate, so both sides always use the same names.
     */
    companion object {
        /** 配送先都道府県コード */
        const val PARAM_PREF_CODE = "prefectureCode"
        /** ショップURL */
        const val PARAM_SHOP_URL = "shopUrl"
        /** 商品管理ID */
        const val PARAM_ITEM_MANAGE_ID = "itemManageId"

        /**
         * ShippingTypeActivity画面インテント作成
         */
        fun createIntent(context: Context, prefCode: String?, shopUrl: String?, itemManageId: String?): Intent {
            // Null arguments are put as null extras, and onCreate later turns them into empty
            // strings.
            val intent = Intent(context, ShippingTypeActivity::class.java)
            intent.putExtra(PARAM_PREF_CODE, prefCode)
            intent.putExtra(PARAM_SHOP_URL, shopUrl)
            intent.putExtra(PARAM_ITEM_MANAGE_ID, itemManageId)
            return intent
        }
    }

    /**
     * Each read builds a new ScDeliveryList just to take its page name.
     */
    override val scPageName: String
        get() = ScDeliveryList(applicationContext).PAGE_NAME

    override val headerTitleId = R.string.activity_shipping_type

    /**
     * 配送先都道府県コード
     */
    private lateinit var prefCode: String

    /**
     * ショップURL
     */
    private lateinit var shopUrl: String

    /**
     * 商品管理ID
     */
    private lateinit var itemManageId: String

    /** 配送状態リストの幅補正済みフラグ */
    private var isTypeListChanged = false

    /** 配送状態リストのレイアウト変更リスナー登録済みフラグ */
    private var isTypeListListenerAdded = false

    /**
     * 配送料金取得通信
     */
    private var shippingCostCall: Call<ShippingCostResponse>? = null

    /**
     * 初期化を行う
     *
     * @param savedInstanceState Bundleインスタンス
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_type)
        // 引き継ぎ情報を受け取る
        prefCode = intent.getStringExtra(PARAM_PREF_CODE) ?: ""
        shopUrl = intent.getStringExtra(PARAM_SHOP_URL) ?: ""
        itemManageId = intent.getStringExtra(PARAM_ITEM_MANAGE_ID) ?: ""

        // Must come after the three fields are assigned, because setView reads prefCode and
        // callShippingCost sends all three fields.
        setView()
    }

    /**
     * ScStates: 配送一覧ステートを送信
     */
    override fun onResume() {
        super.onResume()
        ScDeliveryList(applicationContext).sendState()
    }

    /**
     * viewを設定する
     */
    fun setView() {
        // 配送先の都道府県名を表示
        findViewById<TextView>(R.id.button_shipping_area).text = getPrefectureName(prefCode)
        // 配送先選択ボタン
        findViewById<TextView>(R.id.button_shipping_area).setOnClickListener {
            // ScAction: 都道府県選択
            ScDeliveryList(applicationContext).sendAction(ScDeliveryList.Action.Prefectures.name)
            // 都道府県選択ダイアログを表示
            showPrefecturePicker()
        }
        // 配送情報APIコール
        callShippingCost()
    }

    /**
     * 都道府県選択ピッカーを表示
     */
    private fun showPrefecturePicker() {
        // The lambda runs with the picked code. It replaces prefCode before getShippingFee reads
        // it, so the new label and the new request both use the new selection.
        val builder = PrefecturePickerDialog.Builder(this).apply {
            // 選択中の都道府県を設定
            setPicker(prefCode) {
                // 選択された都道府県を保持し、保存する
                prefCode = it
                // Stored in default shared preferences under the key shown, so the choice outlives
                // this screen.
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        .edit().putString("item_detail_prefecture", prefCode).apply()
                // 選択済み都道府県から都道府県名を取得
                getShippingFee()
            }
        }
        builder.create().show()
    }

    /**
     * BackKey時は終了
     */
    override fun onBackPressed() {
        // Returns RESULT_OK with no data, whether or not the prefecture was changed.
        setResult(Activity.RESULT_OK, null)

        super.onBackPressed()
        finish()
    }

    /**
     * 選択済み都道府県から都道府県名を表示し、配送情報再取得
     */
    private fun getShippingFee() {
        // A code that maps to no name leaves both the label and the current list unchanged, and no
        // request is sent.
        val prefName = getPrefectureName(prefCode)
        if (prefName != null) {
            findViewById<TextView>(R.id.button_shipping_area).text = prefName
            // 都道府県選択ダイアログでOKが押された際に配送料金APIをコール
            callShippingCost()
        }
    }

    /**
     * 選択されている都道府県コードから、対応する都道府県名を返却
     *
     * @param prefCode 都道府県コード
     * @return 都道府県名
     */
    private fun getPrefectureName(prefCode: String?): String? {
        // nullガード（数値でないコードも対象外）
        if (null != prefCode && prefCode.toIntOrNull() != null) {
            // 都道府県の表示リソースグループID取得
            val groupIds = resources.obtainTypedArray(R.array.group_prefectures)
            // Resource IDs are copied into an IntArray first, because the TypedArray must not be
            // read after recycle().
            val groupResIds = IntArray(groupIds.length()) { groupIds.getResourceId(it, 0) }
            groupIds.recycle()

            // The counter keeps running across groups, so the n-th string in the flattened group
            // arrays matches code n. For example, with two-digit formatting, code "7" becomes "07"
            // and matches the seventh string counted.
            var prefCodeNo = 0
            // 1グループずつ処理
            (0..groupResIds.size - 1).forEach { groupIndex ->
                // グループIDでその地方＋全都道府県名を取得
                val groupPrefectures = resources.getStringArray(groupResIds[groupIndex])
                // 都道府県名を順に取得
                (0..groupPrefectures.size - 1).forEach { prefIndex ->
                    prefCodeNo++
                    // 都道府県番号と選択済み都道府県コードを比較
                    val prefCodeNoStr = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), prefCodeNo)
                    // Recomputed on every inner pass. parseInt cannot throw here because
                    // toIntOrNull was already checked. Codes "3" and "03" both format to "03", so
                    // leading zeros do not matter. A code past the last counted string falls
                    // through to null.
                    val prefCodeStrBasedOnNo = String.format(resources.getString(R.string.format_zero_fill_number_two_digits), Integer.parseInt(prefCode))
                    // 番号とコードが一致していたら対応する県名を返す
                    if(prefCodeNoStr == prefCodeStrBasedOnNo) {
                        return groupPrefectures[prefIndex]
                    }
                }
            }
        }
        // 該当するものがない場合nullを返す
        return null
    }

    /**
     * 商品配送料金APIコールを行う
     */
    private fun callShippingCost() {
        // nullガード
        if (!::prefCode.isInitialized || !::shopUrl.isInitialized || !::itemManageId.isInitialized) return
        // 前回の配送料金取得通信を取り消す
        shippingCostCall?.cancel()
        // 商品配送料金コール
        shippingCostCall = ItemService(applicationContext).callShippingCost(
                shopUrl,
                itemManageId,
                prefCode,
                object : ModelCallback<ShippingCostResponse>() {
                    // Both views are rebuilt from the same itemDlvInfoList, so the rows and the
                    // cutoff block always match one response.
                    override fun onResponse(response: ShippingCostResponse) {
                        // 配送状態の表示を生成
                        createShippingInfo(response.itemDlvInfoList)
                        // 明日配送時間の表示を生成
                        createDeliveryNextDayLimitTime(response.itemDlvInfoList)
                    }
                }
        )
    }

    /**
     * 配送状態情報を生成
     *
     * @param shippingList レスポンスの配送状態リスト
     */
    private fun createShippingInfo(shippingList: List<ShippingCostResponse.ItemDlvInfo>) {
        // 以前表示している配送状態一覧をクリア
        findViewById<LinearLayout>(R.id.list_shipping_type).removeAllViews()
        // 配送状態項目幅調整フラグ初期化
        isTypeListChanged = false
        // レイアウト変更時、一度のみ行う
        if (!isTypeListListenerAdded) findViewById<LinearLayout>(R.id.list_shipping_type).addOnLayoutChangeListener { listView, _, _, _, _, _, _, _, _ ->
            if (!isTypeListChanged && listView is LinearLayout) {
                // 子要素を探索し、必要に応じ幅を補正
                (0 until listView.childCount).forEach { index ->
                    val childView = listView.getChildAt(index)
                    // 要素を設定
                    val idxName = childView.findViewById<TextView>(R.id.text_shipping_type_name)
                    // 要素のレイアウト情報を取得
                    val newName = idxName.layoutParams
                    // 要素の位置が余白より左にある場合、幅を0にする
                    if ((idxName.x < resources.getDimensionPixelSize(R.dimen.basic_margin))) {
                        // A name view that sits left of the basic margin after layout gets width
                        // 0. The changed layoutParams then cause a new layout pass.
                        newName.width = 0
                    }
                    // 要素にレイアウト情報を設定
                    idxName.layoutParams = newName
                }
                // フラグを更新し、以降は処理しない
                isTypeListChanged = true
            }
        }
        // Set after the first registration so that later rebuilds do not stack extra listeners.
        // Resetting isTypeListChanged above lets the single listener correct each new set of rows
        // once.
        isTypeListListenerAdded = true
        // 配送状態一覧を生成
        createShippingList(shippingList)
    }

    /**
     * 商品詳細内の配送状態一覧要素を生成
     *
     * @param shippingTypeList 配送状態一覧
     */
    private fun createShippingList(shippingTypeList: List<ShippingCostResponse.ItemDlvInfo>){
        // リストサイズ分繰り返す
        shippingTypeList.indices.forEach {
            // 配送状態カセットView読み込み
            val shippingCassetteView =
                    LayoutInflater.from(applicationContext).inflate(R.layout.layout_shipping_type_cassette, findViewById<LinearLayout>(R.id.list_shipping_type), false)
            // 配送状態情報
            val shippingTypeData = shippingTypeList[it]
            // 配送方法名セット
            val shippingTypeName = shippingCassetteView.findViewById<TextView>(R.id.text_shipping_type_name)
            // Each cassette is inflated without attaching to the list, and is added only after all
            // of its fields and its background are set.
            shippingTypeName.text = shippingTypeData.dlvName
            // 配送料金または上限セット
            val shippingTypeFee = shippingCassetteView.findViewById<TextView>(R.id.text_shipping_type_value)
            // Only a flag of "1" shows an actual fee. Null gives empty text, a positive fee uses
            // the yen format with main text color, and zero or a negative fee shows the free label
            // in price color. Any other flag shows the no-limit label.
            shippingTypeFee.text = when (shippingTypeData.dlvFeeFixFlg) {
                "1" -> {
                    val fee = shippingTypeData.dlvFee
                    if (fee == null) {
                        // 料金未設定時は表示なし
                        null
                    } else if (fee > 0) {
                        // Colors are set inside each branch because the text color depends on
                        // which branch is taken. The null branch keeps the layout's default color.
                        shippingTypeFee.setTextColor(ContextCompat.getColor(this, R.color.main_text))
                        // 商品詳細配送料表示フォーマット
                        val shippingValue = resources.getString(R.string.label_yen_format)
                        // 商品詳細配送料表示フォーマット適用後の料金
                        String.format(shippingValue, fee)
                    } else {
                        // 送料無料時
                        shippingTypeFee.setTextColor(ContextCompat.getColor(this, R.color.price_text))
                        getString(R.string.label_item_shipping_type_fee_free)
                    }
                }
                else -> {
                    // 固定値でない場合、上限なし
                    shippingTypeFee.setTextColor(ContextCompat.getColor(this, R.color.main_text))
                    getString(R.string.label_item_shipping_type_limit_none)
                }
            }
            // 翌日配送アイコン
            val delicon = shippingCassetteView.findViewById<TextView>(R.id.icon_delivery_morrow)
            // Only the exact string "1" shows the next-day icon; null or any other value hides it.
            if (shippingTypeData.nxdayDlvFlg == "1") {
                // 表示
                delicon.visibility = View.VISIBLE
            } else {
                // 非表示
                delicon.visibility = View.GONE
            }
            // paddingを満たすためのLayoutに背景をセット
            shippingCassetteView.setBackgroundResource(
                    if (shippingTypeList.size == 1) {
                        // 1項目の時
                        R.drawable.shape_shipping_type_list_single
                    } else {
                        // 先頭
                        if (it == 0) { R.drawable.shape_shipping_type_list_top }
                        // 最後尾
                        else if (it == shippingTypeList.lastIndex) { R.drawable.shape_shipping_type_list_bottom }
                        // 中間
                        else { R.drawable.shape_shipping_type_list_center }
                    }
            )
            // レイアウトに作成した要素を追加する
            findViewById<LinearLayout>(R.id.list_shipping_type).addView(shippingCassetteView)
        }
    }

    /**
     * 翌日配送の締め時間表示を生成
     *
     * @param shippingList レスポンスの配送状態リスト
     */
    private fun createDeliveryNextDayLimitTime(shippingList: List<ShippingCostResponse.ItemDlvInfo>) {
        // ローカル関数、翌日配送時間Stringを生成
        fun formatLimitTime(source: String?): String {
            // The value must have more than four characters, all digits. Its first two characters
            // fill the format's first slot and the next two fill the second. For example, "15000"
            // gives "15" and "00", while "1500" (only four characters) or "15:00" shows the none
            // label.
            return if (source != null && (source.length > 4) && checkDigit(source)) {
                String.format(
                        // 時間のフォーマット
                        getString(R.string.label_item_shipping_type_limit_format),
                        // 数値の一桁目から二桁目までを取得
                        source.subSequence(0, 2),
                        // 数値の三桁目から四桁目までを取得
                        source.subSequence(2, 4)
                )
            } else {
                // 不正な値、または未設定時は"無し"として表示
                getString(R.string.label_item_shipping_type_limit_none)
            }
        }
        // 一括で判定するため空文字に設定
        findViewById<TextView>(R.id.text_delivery_nextday_limit_time).text = ""
        // 翌日配送フラグが立っているものがあるかチェック
        shippingList.forEach {
            // Only the first item flagged "1" decides the cutoff shown, even if later items have
            // other cutoff times.
            if (it.nxdayDlvFlg == "1") {
                // あればString生成
                findViewById<TextView>(R.id.text_delivery_nextday_limit_time).text = formatLimitTime(it.nxdayDlvLimitTime)
                // 表示する
                findViewById<LinearLayout>(R.id.group_delivery_nextday_limit_time).visibility = View.VISIBLE
                // The early return skips the hiding step below, so the block stays visible.
                return
            }
        }
        // なければ非表示にする
        findViewById<LinearLayout>(R.id.group_delivery_nextday_limit_time).visibility = View.GONE
    }

    /**
     * 文字列を検査し、数字のみかを判定する
     *
     * @param digitString 判定したい文字列
     * @return true:数字のみ
     */
    private fun checkDigit(digitString: String): Boolean {
        // An empty string counts as not all digits. formatLimitTime never passes one, because of
        // its length check.
        if (digitString.isEmpty()) return false
        (0 until digitString.length).forEach { strIndex ->
            if (!Character.isDigit(digitString[strIndex])) {
                // 数字以外の文字がある場合
                return false
            }
        }
        return true
    }
}
