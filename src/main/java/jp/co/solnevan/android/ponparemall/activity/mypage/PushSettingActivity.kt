/*
 * Shows the signed-in user's push notification permissions as a set of sliders and lets the user
 * change them. On each resume the screen fetches the permission list and sets every slider from
 * its flag. It then shows the settings area and only after that attaches the slider listeners.
 * Each toggle sends an update for one or more push ids and, for most sliders, a tracking action.
 * Both requests are kept in fields so that onPause can cancel any that were started. A "push"
 * intent extra of 1 first opens a dialog that leads to the system app details screen.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractDrawerActivity
import jp.co.solnevan.android.ponparemall.activity.CommonDialogFragment
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScPushSetting
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.mypage.MyPageService
import jp.co.solnevan.android.ponparemall.network.mypage.response.PushPermissionListResponse
import jp.co.solnevan.android.ponparemall.network.mypage.response.PushPermissionUpdateResponse
import jp.co.solnevan.android.ponparemall.ui.view.MaterialPushButton
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil

import retrofit2.Call

class PushSettingActivity : AbstractDrawerActivity() {

    override val headerTitleId: Int? = R.string.activity_push_permission

    override val scPageName: String get() = ScPushSetting(applicationContext).PAGE_NAME


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_setting)
        // reset
        val nlpArea: LinearLayout = findViewById(R.id.push_setting_area)
        // The area stays hidden until the list response arrives, so sliders cannot be flipped
        // before they show the server's state.
        nlpArea.visibility = View.INVISIBLE
        // A missing extra reads as 0, so the dialog appears only when a caller passes 1. Positive
        // opens the system details page for this package; negative closes the screen.
        if (intent.getIntExtra("push", 0) == 1) {
            val dialog = CommonDialogFragment.newInstance(
                    R.string.msg_permission_push_dialog,
                    R.string.msg_permission_push_dialog_content,
                    R.string.label_push_button,
                    R.string.label_cancel
            )
            dialog.setListener(object : CommonDialogFragment.OnClickListener {
                override fun onClickPositive() {
                    startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:jp.co.solnevan.android.ponparemall")))
                }

                override fun onClickNegative() {
                    finish()
                }
            })
            dialog.show(supportFragmentManager, TAG)
        }
    }

    override fun onResumeAtLoginStateChanged() {
        super.onResumeAtLoginStateChanged()
        // 認証OKでなかったら
        if (!AccountUtil.isStatusLogin(applicationContext)) {
            // バック
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        callPermission()
        ScPushSetting(applicationContext).sendState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only request code 4 with RESULT_CANCELED is handled here. It shows a toast and closes
        // without calling super, so every other result still reaches the parent.
        if (requestCode == 4
                && resultCode == Activity.RESULT_CANCELED) {
            // ログインに失敗した場合はトースト
            Toast.makeText(this, "ログインが中断されました", Toast.LENGTH_SHORT).show()

            // 画面を閉じる
            finish()
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * This is assigned only when callPermission runs from onResume, which is why onPause checks
     * isInitialized before cancelling.
     */
    private lateinit var permissionCall: Call<PushPermissionListResponse>

    private lateinit var permissionUpdateCall: Call<PushPermissionUpdateResponse>

    /**
     * This runs after every list response, including invalid-token ones, so it runs again on each
     * resume. Assigning activateListener replaces the previous lambda rather than adding another.
     */
    private fun setListener() {
        val materialPushButtonPrice: MaterialPushButton = findViewById(R.id.slider_price)
        // The price slider writes two ids at once, but setPermission reads back only
        // CART_DISCOUNT, so FAVORITE_DISCOUNT never affects how it is shown.
        setMaterialPushButtonListener(
                materialPushButtonPrice,
                listOf(PushId.CART_DISCOUNT, PushId.FAVORITE_DISCOUNT),
                ScPushSetting.Action.CartDiscount)

        val materialPushButtonStock: MaterialPushButton = findViewById(R.id.slider_stock)
        setMaterialPushButtonListener(materialPushButtonStock, listOf(PushId.CART_STOCK), ScPushSetting.Action.CartStock)

        val materialPushButtonReduction: MaterialPushButton = findViewById(R.id.slider_reduction)
        setMaterialPushButtonListener(materialPushButtonReduction, listOf(PushId.POINT_FESTIVAL), ScPushSetting.Action.PointFestival)

        val materialPushButtonLimit: MaterialPushButton = findViewById(R.id.slider_limit)
        setMaterialPushButtonListener(materialPushButtonLimit, listOf(PushId.POINT_EXPIRE), ScPushSetting.Action.PointExpire)

        val materialPushButtonCoupon: MaterialPushButton = findViewById(R.id.slider_coupon)
        setMaterialPushButtonListener(
                materialPushButtonCoupon,
                listOf(PushId.LIST_COUPON, PushId.MACHINE_GUN_COUPON),
                ScPushSetting.Action.Coupon)

        val materialPushButtonOther: MaterialPushButton = findViewById(R.id.slider_other)
        setMaterialPushButtonListener(materialPushButtonOther, listOf(PushId.OTHERS), ScPushSetting.Action.Others)

        // ポイントアップ通知
        val materialPushButtonPointUp: MaterialPushButton = findViewById(R.id.slider_pointup)
        // A null action means toggling this slider sends the update but no tracking action.
        setMaterialPushButtonListener(materialPushButtonPointUp, listOf(PushId.POINT_UP), null)

        // その他CP通知
        val materialPushButtonPointEtcCp: MaterialPushButton = findViewById(R.id.slider_pointetccp)
        setMaterialPushButtonListener(materialPushButtonPointEtcCp, listOf(PushId.POINT_ETC_CP), null)
    }

    /**
     * The slider's isChecked value is read when the listener fires, after the change, and is sent
     * as the value for every id in idList.
     */
    private fun setMaterialPushButtonListener(target: MaterialPushButton, idList: List<PushId>, scAction: ScPushSetting.Action?) {
        target.activateListener = {
            callUpdatePermission(createUpdateList(idList, target.isChecked()))
            if (scAction != null) {
                ScPushSetting(applicationContext).sendAction(scAction.name)
            }
        }
    }

    /**
     * Builds one PushInfo per id, all with the same value. For example, [CART_DISCOUNT,
     * FAVORITE_DISCOUNT] with value v gives [("03", v), ("04", v)]. An empty idList gives an empty
     * list.
     */
    private fun createUpdateList(idList: List<PushId>, value: String): MutableList<PushPermissionListResponse.PushInfo> {
        val returnList = mutableListOf<PushPermissionListResponse.PushInfo>()
        idList.forEach {
            returnList.add(PushPermissionListResponse.PushInfo(it.id, value))
        }
        return returnList
    }

    private fun callPermission() {
        permissionCall = MyPageService(applicationContext).callPushPermissionList(object : AuthModelCallback<PushPermissionListResponse>() {
            override fun onResponse(response: PushPermissionListResponse) {
                // The coupon slider is checked if either coupon id is On. For example, "01" off
                // and "05" On gives checked. Because setPermission only ever sets it to true, the
                // order of entries in the list cannot uncheck it.
                findViewById<MaterialPushButton>(R.id.slider_coupon).setIsChecked(response.pushList.any {
                    (it.pushId == PushId.LIST_COUPON.id || it.pushId == PushId.MACHINE_GUN_COUPON.id) && it.permissionFlg == ApiFlag.On.stringValue
                })
                // Entries are applied in list order. If the same id appears twice, the last entry
                // decides the slider for every non-coupon id.
                response.pushList.forEach {
                    setPermission(it)
                }
                // プッシュ通知設定画面のレイアウトを表示
                val nlpArea: LinearLayout = findViewById(R.id.push_setting_area)
                nlpArea.visibility = View.VISIBLE
                // スライドのリスナー設定
                setListener()
            }

            // The listeners are still attached, but the settings area stays invisible because only
            // onResponse reveals it.
            override fun onInvalidToken(response: PushPermissionListResponse) {
                // ログイン遷移
                transitionLogin(applicationContext)
                // スライドのリスナー設定
                setListener()
            }

            // Each slider is set to match its flag, and unknown ids are ignored. The coupon slider is
            // set in onResponse, so here only an On flag checks it.
            private fun setPermission(pushInfo: PushPermissionListResponse.PushInfo) {
                val pushId = pushInfo.pushId
                when (pushId) {
                    PushId.LIST_COUPON.id, PushId.MACHINE_GUN_COUPON.id ->
                        // クーポン
                        if (pushInfo.permissionFlg == ApiFlag.On.stringValue) {
                            findViewById<MaterialPushButton>(R.id.slider_coupon).setIsChecked(true)
                        }
                    PushId.POINT_EXPIRE.id ->
                        // 有効期限
                        findViewById<MaterialPushButton>(R.id.slider_limit).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    // FAVORITE_DISCOUNT ("04") and FAVORITE_STOCK ("09") have no branch. They fall
                    // into else, so the price and stock sliders follow only "03" and "08".
                    PushId.CART_DISCOUNT.id ->
                        // 価格
                        findViewById<MaterialPushButton>(R.id.slider_price).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    PushId.POINT_FESTIVAL.id ->
                        // 削減
                        findViewById<MaterialPushButton>(R.id.slider_reduction).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    PushId.OTHERS.id ->
                        // その他
                        findViewById<MaterialPushButton>(R.id.slider_other).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    PushId.CART_STOCK.id ->
                        // 在庫
                        findViewById<MaterialPushButton>(R.id.slider_stock).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    PushId.POINT_UP.id ->
                        // ポイントアップ
                        findViewById<MaterialPushButton>(R.id.slider_pointup).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    PushId.POINT_ETC_CP.id ->
                        // その他通知
                        findViewById<MaterialPushButton>(R.id.slider_pointetccp).setIsChecked(pushInfo.permissionFlg == ApiFlag.On.stringValue)
                    else -> {
                    }
                }
            }
        })

    }

    /**
     * Each toggle starts a new request and overwrites this field, so onPause can cancel only the
     * most recent update. A success flag of On is only logged, and nothing else is done with the
     * response.
     */
    private fun callUpdatePermission(pushList: List<PushPermissionListResponse.PushInfo>) {
        permissionUpdateCall = MyPageService(applicationContext).callPushPermissionUpdate(pushList, object : AuthModelCallback<PushPermissionUpdateResponse>() {
            override fun onResponse(response: PushPermissionUpdateResponse) {
                if (response.successFlg == ApiFlag.On.stringValue) {
                    LogUtil.d(TAG, "callUpdatePermission:Success")
                }
            }

            // An invalid token sends the user to login. The slider keeps the state the user chose,
            // even though the update was not confirmed.
            override fun onInvalidToken(response: PushPermissionUpdateResponse) {
                // ログイン遷移
                transitionLogin(applicationContext)
            }
        })
    }

    /**
     * Cancelling here pairs with the fetch started in onResume, so each visible period has at most
     * one list request of its own. The isInitialized checks cover a pause before either request
     * has been made.
     */
    override fun onPause() {
        super.onPause()
        if (::permissionCall.isInitialized){
            permissionCall.cancel()
        }
        if(::permissionUpdateCall.isInitialized){
            permissionUpdateCall.cancel()
        }
    }

    /**
     * The ids are two-digit strings compared as-is with pushId from the server and sent back
     * unchanged in updates.
     */
    enum class PushId(val id: String) {
        LIST_COUPON("01"), POINT_EXPIRE("02"), CART_DISCOUNT("03"), FAVORITE_DISCOUNT("04"), MACHINE_GUN_COUPON("05"), POINT_FESTIVAL("06"), OTHERS("07"),
        CART_STOCK("08"), FAVORITE_STOCK("09"), POINT_UP("10"), POINT_ETC_CP("11")
    }

    companion object {
        /**
         * This is used both as the dialog's fragment tag and as the log tag.
         */
        private val TAG = PushSettingActivity::class.java.name
    }

}
