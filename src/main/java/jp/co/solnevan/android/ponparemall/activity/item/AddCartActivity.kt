/*
 * Adds one item to the shopping cart and takes the user through whatever the server or the item
 * data requires first. onCreate reads item ids from the intent and, unless restored state says the
 * flow already ran, setView picks a path. It fetches item detail when only a shop URL and manage
 * id were given, shows the SKU chooser when the item has SKU info and none was chosen, or sends
 * the cart-add request directly. The cart-add reply ends in a success dialog, an error dialog, the
 * login screen, or one of two nested agreement dialogs whose consent re-sends the request with
 * checkPermissionFlg set On. Shared fields such as itemId, shopId, itemSkuInvId and
 * checkPermissionFlg carry data between these asynchronous steps, and requestPending together with
 * started decides whether a recreated activity restarts the flow.
 */
package jp.co.solnevan.android.ponparemall.activity.item

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import java.util.ArrayList

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.activity.ApiErrorDialogFragment
import jp.co.solnevan.android.ponparemall.activity.account.LoginAuthPromotionActivity
import jp.co.solnevan.android.ponparemall.activity.app.CartActivity
import jp.co.solnevan.android.ponparemall.activity.item.dto.ItemOptGrpInfo
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.enums.ImageSize
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScAddCart
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.ScContext
import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.callback.model.AuthModelCallback
import jp.co.solnevan.android.ponparemall.network.callback.model.ModelCallback
import jp.co.solnevan.android.ponparemall.network.cart.CartService
import jp.co.solnevan.android.ponparemall.network.cart.response.CartAddResponse
import jp.co.solnevan.android.ponparemall.network.item.ItemService
import jp.co.solnevan.android.ponparemall.network.item.response.ItemDetailResponse
import jp.co.solnevan.android.ponparemall.network.item.response.SuperShipEventNotifyResponse
import jp.co.solnevan.android.ponparemall.network.item.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.util.ErrcodeUtil
import jp.co.solnevan.android.ponparemall.util.ErrorMessageUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import jp.co.solnevan.android.ponparemall.util.WebViewUtil

import retrofit2.Call

/**
 * The result code is RESULT_OK after a successful add and RESULT_CANCELED when the user backs out
 * of login, the SKU dialog or an agreement dialog; error dialogs report back through
 * onClickApiErrorDialog.
 */
class AddCartActivity : AbstractActivity(), ApiErrorDialogFragment.OnClickApiErrorDialog {

  /**
   * Item data passed by getIntent or filled by the item-detail reply; when present, setView copies
   * its shop and item ids over the separate fields below.
   */
  private var itemInfo: ItemInfo? = null
  private var shopUrl: String? = null
  private var itemManageId: String? = null
  private var shopId: String? = null
  private var itemId: String? = null
  /**
   * SKU inventory id chosen earlier or in ItemSkuDialog; null means none is chosen yet, which
   * makes setView show the SKU dialog for items with SKU info.
   */
  private var itemSkuInvId: String? = null
  /**
   * Option groups passed unchanged to the cart-add call; null when the intent has no such extra.
   */
  private var itemOptGrpInfoList: List<ItemOptGrpInfo>? = null
  /**
   * queryId and isAd are used only for the cart-in event sent after a successful add; isAd stays
   * null when the extra is absent and is then sent as false.
   */
  private var queryId: String? = null
  private var isAd: Boolean? = null

  /**
   * Saved in onSaveInstanceState so a recreated activity does not run the add-to-cart flow a
   * second time, unless a request was still waiting for its reply.
   */
  private var started: Boolean = false

  /** True while a cart-add or item-detail request has been sent and its reply has not arrived. */
  private var requestPending = false

  /**
   * Sent with every cart-add call. It starts Off, is set On once the user accepts an agreement
   * dialog, and is saved in the instance state so a request re-sent after recreation still carries
   * the consent.
   */
  private var checkPermissionFlg = ApiFlag.Off.stringValue

  /**
   * Filled from a cart-add reply that asks for a permission check, before the listener runs, and
   * read by showAgeAgreement to choose and fill the dialog.
   */
  private var ageLimitMessage: String? = null
  private var permissionKind: String? = null
  private var shopContact: String? = null

  /**
   * Both lateinit calls are assigned only when their requests are sent, so the cancel paths check
   * isInitialized first; reading them before assignment would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var cartAddCall: Call<CartAddResponse>
  private lateinit var itemDetailCall: Call<ItemDetailResponse>
  /**
   * Holds the cart-in event call; its reply is ignored.
   */
  private var ssEventCall: Call<SuperShipEventNotifyResponse>? = null

  /**
   * Outcomes of a cart-add reply: success, a failure kind (FAIL_AGE or FAIL_SKU), or a list of
   * server errors. requestCartAdd and requestAgeVerificationCartAdd pass different
   * implementations.
   */
  internal interface OnFinishCartAddListener {
    fun onSuccessCartAdd()
    fun onFailedCartAdd(failKind: Int)
    fun onError(errors: List<ResponseBase.ErrorInfo>)
  }

  /**
   * Outcome of the item-detail request used by checkSecretSale.
   */
  internal interface OnFinishItemDetailListener {
    fun onFinishItemDetail()
    fun onError(errors: List<ResponseBase.ErrorInfo>)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Intent extras are read on every creation, including recreation, so the ids are available
    // even when the flow is not restarted.
    val intent = this.intent
    shopUrl = intent.getStringExtra(PARAM_SHOP_URL)
    itemManageId = intent.getStringExtra(PARAM_ITEM_MANAGE_ID)
    shopId = intent.getStringExtra(PARAM_SHOP_ID)
    itemId = intent.getStringExtra(PARAM_ITEM_ID)

    // ItemInfo is stored under its class name, the same key getIntent uses.
    itemInfo = intent.getParcelableExtra(ItemInfo::class.java.getName())
    itemSkuInvId = intent.getStringExtra(PARAM_ITEM_SKU_INV_ID)

    // as? yields null when the extra is missing or not a List; element types are not checked at
    // run time.
    itemOptGrpInfoList =
        intent.getSerializableExtra(PARAM_ITEM_OPT_GRP_INFO_LIST) as? List<ItemOptGrpInfo>

    if (intent.hasExtra(PARAM_QUERY_ID)) {
      queryId = intent.getStringExtra(PARAM_QUERY_ID)
    }
    if (intent.hasExtra(PARAM_IS_AD)) {
      isAd = intent.getBooleanExtra(PARAM_IS_AD, false)
    }

    // The restored values decide below whether setView runs again; see onSaveInstanceState.
    if (savedInstanceState != null) {
      started = savedInstanceState.getBoolean(STATE_STARTED, false)
      checkPermissionFlg = savedInstanceState.getString(STATE_CHECK_PERMISSION_FLG)
          ?: ApiFlag.Off.stringValue
    }
    // setView runs on first creation and after a recreation whose saved state had a request still
    // pending.
    if (!started) {
      started = true
      setView()
    }
  }

  /**
   * Chooses the first step. With an ItemInfo the ids are taken from it, and an item with SKU info
   * but no chosen itemSkuInvId goes to the SKU dialog; otherwise the cart add is sent at once.
   * Without an ItemInfo, as from the shopUrl/itemManageId getIntent, item detail is fetched first.
   */
  private fun setView() {
    if (itemInfo != null) {
      itemInfo?.let {
        shopUrl = it.shopUrl
        itemManageId = it.itemManageId
        shopId = it.shopId
        itemId = it.itemId
        if (it.skuInfo != null && itemSkuInvId == null) {
          showSkuActivity()
        } else {
          requestCartAdd()
        }
      }
    } else {
      checkSecretSale()
    }
  }

  /**
   * Fetches item detail, then repeats setView's SKU test on the fetched item. Unlike setView it
   * does not look at itemSkuInvId, so any item with SKU info goes to the SKU dialog. Errors end in
   * an alert with kind FAIL_SKU.
   */
  private fun checkSecretSale() {
    requestItemDetail(
        object : OnFinishItemDetailListener {
          override fun onFinishItemDetail() {
            if (itemInfo?.skuInfo != null) {
              showSkuActivity()
            } else {
              requestCartAdd()
            }
          }

          override fun onError(errors: List<ResponseBase.ErrorInfo>) {
            showAlertDialog(FAIL_SKU, errors)
          }
        })
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Saves started as false while a request is pending, because its reply would be lost with this
    // instance; the recreated activity then starts the flow again. Example: started true and
    // requestPending true saves false.
    outState.putBoolean(STATE_STARTED, started && !requestPending)
    outState.putString(STATE_CHECK_PERMISSION_FLG, checkPermissionFlg)
  }

  /**
   * Called after the server reports success. Sends a tracking action, then shows the confirm
   * dialog, whose two buttons and cancel all finish with RESULT_OK.
   */
  internal fun onSuccess() {
    val sc = ScContext(applicationContext)
    sc.eventValues.scAdd = true
    // The product string is a semicolon, the shop URL, an underscore and the manage id; for
    // example shopUrl "abc" and itemManageId "123" give ";abc_123".
    sc.products = ";" + shopUrl + "_" + itemManageId
    // 計測
    SiteCatalystUtil.trackAction(null, sc)

    val inflater = LayoutInflater.from(this)
    // カートに商品を追加しました
    val buttonsView = inflater.inflate(R.layout.dialog_confirm_after_add_cart, null)
    val keepShoppingBtn =
        buttonsView.findViewById<View>(R.id.button_keep_shopping) as RelativeLayout
    keepShoppingBtn.setOnClickListener {
      ScAddCart(applicationContext).sendAction(ScAddCart.Action.CartAddContinue.name)
      finishWithResult(Activity.RESULT_OK)
    }
    val gotoCartBtn = buttonsView.findViewById<View>(R.id.button_goto_cart) as RelativeLayout
    gotoCartBtn.setOnClickListener {
      ScAddCart(applicationContext).sendAction(ScAddCart.Action.CartAddCart.name)
      val intent = Intent(applicationContext, CartActivity::class.java)
      startActivity(intent)
      finishWithResult(Activity.RESULT_OK)
    }

    ScAddCart(applicationContext).sendAction(ScAddCart.Action.CartAddDialog.name)
    val dialog = AlertDialog.Builder(this)
        .setOnCancelListener { finishWithResult(Activity.RESULT_OK) }
        .setView(buttonsView).create()
    dialog.show()
    // The cart-in event is sent only when itemId, shopId and itemInfo's genreId are all non-null.
    itemId?.let { itemId ->
      shopId?.let { shopId ->
        itemInfo?.genreId?.let { genreId ->
          loggingSsEventCartIn(queryId, itemId, genreId, shopId, isAd)
        }
      }
    }
  }

  private fun finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
  }

  /**
   * Sends the cart-in event through ItemService; a missing isAd is sent as false and the reply is
   * ignored.
   */
  private fun loggingSsEventCartIn(
      queryId: String?, itemId: String, genreId: String, shopId: String, isAd: Boolean?) {
    ssEventCall =
        ItemService(applicationContext)
            .callSsCartInEventNotify(
                queryId,
                itemId,
                genreId,
                shopId,
                isAd ?: false,
                object : ModelCallback<SuperShipEventNotifyResponse>() {
                  override fun onResponse(response: SuperShipEventNotifyResponse) {
                    // ignore
                  }
                })
  }

  /**
   * Re-sends the cart add after the user accepts an agreement. checkPermissionFlg is set On before
   * the call so callAdd sends the consent. Its listener maps every failure kind, including another
   * FAIL_AGE, to the API error dialog, so no agreement dialog is shown a second time.
   */
  private fun requestAgeVerificationCartAdd() {
    checkPermissionFlg = ApiFlag.On.stringValue
    requestCartAdd(
        object : OnFinishCartAddListener {
          override fun onSuccessCartAdd() {
            onSuccess()
          }

          override fun onFailedCartAdd(failKind: Int) {
            showApiErrorDialog(FAIL_SKU)
          }

          override fun onError(errors: List<ResponseBase.ErrorInfo>) {
            showAlertDialog(FAIL_SKU, errors)
          }
        })
  }

  /**
   * Called for a FAIL_AGE result; it uses the permissionKind, ageLimitMessage and shopContact
   * stored by setCartAddResult just before.
   */
  internal fun showAgeAgreement() {

    // No dialog is added once the activity is finishing.
    if (isFinishing) return
    // Kinds "1" and "2" get the simple confirm dialog and "3" gets the checkbox page. Any other
    // value shows nothing. The reply may come while the user is in another app, after the state
    // is saved, so the dialog is added allowing state loss and shows when the activity starts.
    if ("1" == permissionKind || "2" == permissionKind) {
      supportFragmentManager.beginTransaction()
          .add(AgeAgreementDialogFragment.newInstance(ageLimitMessage), TAG_AGE_AGREEMENT_DIALOG)
          .commitAllowingStateLoss()
    } else if ("3" == permissionKind) {
      supportFragmentManager.beginTransaction()
          .add(PermissionAgreementFragment.newInstance(ageLimitMessage, shopContact), TAG_MEDICINE_AGREEMENT_DIALOG)
          .commitAllowingStateLoss()
    }
  }

  /**
   * Called by both agreement dialogs when the user declines or cancels.
   */
  private fun onClickNegative() {
    setResult(Activity.RESULT_CANCELED)
    finish()
  }

  /**
   * Called by the simple agreement dialog when the user accepts.
   */
  private fun onClickPositive() {
    requestAgeVerificationCartAdd()
  }

  /**
   * Does nothing if itemInfo is null. Kind "1" or "2" with a count of 0 ends in the sold-out
   * alert; any other kind, or a null or non-zero count, opens ItemSkuDialog. Example: kind "1"
   * with count 3 opens the dialog, and kind "1" with a null count also opens it.
   */
  private fun showSkuActivity() {
    itemInfo?.let { item ->
      val kind: String? = item.invKind
      val cnt: Long? = item.invCnt
      if (("1" == kind || "2" == kind) && cnt != null && cnt.toLong() == 0L) {
        // 品切れアラート⇒ダイアログ表示後Activity終了
        showAlertDialog(FAIL_SKU, getString(R.string.msg_add_cart_sold_out))
      } else {
        ItemSkuDialog.show(this, item, object : ItemSkuDialog.ItemSkuDialogListener {
          // The chosen id is stored before requestCartAdd so callAdd sends it.
          override fun onComplete(itemSkuInvId: String) {
            this@AddCartActivity.itemSkuInvId = itemSkuInvId
            requestCartAdd()
          }

          override fun onCancel() {
            setResult(Activity.RESULT_CANCELED)
            finish()
          }
        })
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Request code 4 is the one onInvalidToken uses to start the login screen.
    when (requestCode) {
      // ログイン画面からの戻り
      4 -> {
        // On OK the add is retried with the default listener; checkPermissionFlg keeps its current
        // value, so consent given earlier is still sent.
        if (resultCode == Activity.RESULT_OK) {
          // 何もせずそのまま実行
          requestCartAdd()
        } else {
          // キャンセルの場合はActivityを閉じる
          setResult(Activity.RESULT_CANCELED)
          finish()
        }
      }
    }
  }

  /**
   * Sends the request only when shopUrl and itemManageId are both set; otherwise nothing is sent
   * and requestPending is left as it was.
   */
  private fun requestItemDetail(listener: OnFinishItemDetailListener?) {
    shopUrl?.let { shopUrl ->
      itemManageId?.let { itemManageId ->
        requestPending = true
        itemDetailCall =
            ItemService(applicationContext)
                .callDetail(shopUrl, itemManageId, ImageSize.S500, createItemDetailCallback(listener))
      }
    }
  }

  private fun createItemDetailCallback(
      listener: OnFinishItemDetailListener?
  ): ModelCallback<ItemDetailResponse> {
    return object : ModelCallback<ItemDetailResponse>() {
      override fun onResponse(response: ItemDetailResponse) {
        // Every reply and every failure clears requestPending first.
        requestPending = false
        // Only a reply with item info continues; shopId and itemId are taken from it so
        // requestCartAdd has both. A reply without item info shows its errors with kind FAIL_SKU.
        if (response.itemInfo != null) {
          itemInfo = response.itemInfo
          shopId = itemInfo?.shopId
          itemId = itemInfo?.itemId
          listener?.onFinishItemDetail()
        } else {
          showAlertDialog(FAIL_SKU, response.errors)
        }
      }

      override fun onFailure(t: Throwable?) {
        requestPending = false
        // A throwable goes to the alert with its message; a null throwable gets the API error
        // dialog.
        if (t != null) {
          showAlertDialog(FAIL_SKU, t.message)
        } else {
          showApiErrorDialog(FAIL_SKU)
        }
      }
    }
  }

  /**
   * The default listener sends FAIL_AGE to showAgeAgreement and any other failure kind to the API
   * error dialog, and server errors go to the alert. Callers that need other handling pass their
   * own listener.
   */
  private fun requestCartAdd(listener: OnFinishCartAddListener? = object : OnFinishCartAddListener {
    override fun onSuccessCartAdd() {
      onSuccess()
    }

    override fun onFailedCartAdd(failKind: Int) {
      when (failKind) {
        FAIL_AGE -> showAgeAgreement()
        else -> showApiErrorDialog(FAIL_SKU)
      }
    }

    override fun onError(errors: List<ResponseBase.ErrorInfo>) {
      showAlertDialog(FAIL_SKU, errors)
    }
  }) {
    // Sends nothing unless both itemId and shopId are set; requestPending is set only when the
    // call is actually made.
    itemId?.let { id ->
      shopId?.let { sId ->
        requestPending = true
        cartAddCall = CartService(applicationContext).callAdd(
            id,
            sId,
            itemOptGrpInfoList,
            itemSkuInvId,
            checkPermissionFlg,
            createCartAddCallback(listener))
      }
    }
  }

  private fun createCartAddCallback(listener: OnFinishCartAddListener?): AuthModelCallback<CartAddResponse> {
    return object : AuthModelCallback<CartAddResponse>() {
      override fun onResponse(response: CartAddResponse) {
        requestPending = false
        setCartAddResult(listener, response)
      }

      /**
       * An invalid token sends the user to LoginAuthPromotionActivity with request code 4;
       * onActivityResult then retries the add or finishes.
       */
      override fun onInvalidToken(response: CartAddResponse) {
        requestPending = false
        val intent = Intent(applicationContext, LoginAuthPromotionActivity::class.java)
        startActivityForResult(intent, 4)
      }

      /**
       * Any transport failure shows the API error dialog with kind FAIL_SKU.
       */
      override fun onFailure(t: Throwable?) {
        requestPending = false
        showApiErrorDialog(FAIL_SKU)
      }
    }
  }

  /**
   * Checks the reply in order: the success flag, then the permission-check flag, then errors. A
   * reply with the success flag On is treated as success whatever the other flag says. When none
   * of the three applies, no listener method runs.
   */
  private fun setCartAddResult(listener: OnFinishCartAddListener?, result: CartAddResponse) {
    if (ApiFlag.On.stringValue == result.successFlg) {
      listener?.onSuccessCartAdd()
    } else if (ApiFlag.On.stringValue == result.requiredCheckPermissionFlg) { // 確認モーダル
      // The agreement details are stored before onFailedCartAdd so showAgeAgreement can read them.
      ageLimitMessage = result.ageLimitMessage
      permissionKind = result.permissionKind
      shopContact = result.shopContact
      listener?.onFailedCartAdd(FAIL_AGE)
    } else if (result.errors != null) {
      processCartAddError(listener, result)
    }
  }

  /**
   * Reached only from setCartAddResult when errors is non-null. Any error whose code resolves to
   * 1244 is reported as a FAIL_SKU failure and suppresses onError; when no code resolves to 1244,
   * the whole list goes to onError. Example: a list whose second entry resolves to 1244 gives
   * onFailedCartAdd(FAIL_SKU) and no onError.
   */
  private fun processCartAddError(listener: OnFinishCartAddListener?, result: CartAddResponse) {

    var needAlertErrorDialog = true

    result.errors?.let {
      for (error in it) {
        LogUtil.d("Code:" + error.code + " Msg:" + error.message)
        val e = ErrcodeUtil(error.code, error.code)
        val code = e.code
        when (code) {
          1244 -> {
            // エラー処理をさせないためのフラグ
            needAlertErrorDialog = false
            listener?.onFailedCartAdd(FAIL_SKU)
          }
          else -> {
            // do nothing
          }
        }
      }
    }
    if (needAlertErrorDialog) listener?.onError(result.errors!!)
  }

  /**
   * Turns the server errors into one message through ErrorMessageUtil and hands it to the string
   * overload.
   */
  internal fun showAlertDialog(kind: Int, errors: List<ResponseBase.ErrorInfo>?) {
    val message = ErrorMessageUtil.getDialogMessage(applicationContext, errors)
    showAlertDialog(kind, message)
  }

  /**
   * Cancels whichever requests have been sent before the default back handling runs.
   */
  public override fun onBackPressed() {
    if (this::cartAddCall.isInitialized) {
      cartAddCall.cancel()
    }
    if (this::itemDetailCall.isInitialized) {
      itemDetailCall.cancel()
    }
    super.onBackPressed()
  }

  override fun onDestroy() {
    super.onDestroy()

    // In-flight requests are cancelled when the activity is destroyed.
    if (this::cartAddCall.isInitialized) {
      cartAddCall.cancel()
    }
    if (this::itemDetailCall.isInitialized) {
      itemDetailCall.cancel()
    }
  }

  /**
   * Simple confirm dialog for permission kinds "1" and "2". It must be hosted by AddCartActivity,
   * because its callbacks cast activity to that class and the cast would throw otherwise.
   */
  class AgeAgreementDialogFragment : DialogFragment() {

    companion object {
      /**
       * The message is kept in the arguments bundle so it survives fragment recreation.
       */
      fun newInstance(message: String?): AgeAgreementDialogFragment {
        val dialog = AgeAgreementDialogFragment()
        val arguments = Bundle()
        arguments.putString("message", message)
        dialog.arguments = arguments
        return dialog
      }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val builder = AlertDialog.Builder(activity)
      val args = arguments
      // A missing arguments bundle shows an empty message.
      builder.setMessage(if (args != null) args.getString("message") else "")
      // Accept dismisses the dialog and re-sends the add with consent; decline and cancel both
      // finish the activity with RESULT_CANCELED.
      builder.setPositiveButton(
          R.string.label_cart_age_agreement,
          DialogInterface.OnClickListener { _, _ ->
            dismiss()
            if (activity != null) {
              (activity as AddCartActivity?)?.onClickPositive()
            }
          })
      builder.setNegativeButton(
          R.string.label_cancel,
          DialogInterface.OnClickListener { _, _ ->
            dismiss()
            if (activity != null) {
              (activity as AddCartActivity?)?.onClickNegative()
            }
          })
      return builder.create()
    }

    /**
     * Back or an outside touch cancels the dialog, which is handled like the decline button.
     */
    override fun onCancel(dialog: DialogInterface) {
      removeComponentAndCloseDialog(activity)
    }

    private fun removeComponentAndCloseDialog(activity: FragmentActivity?) {
      dismiss()
      if (activity != null) {
        (activity as AddCartActivity?)?.onClickNegative()
      }
    }
  }

  /**
   * Agreement page for permission kind "3". A WebView shows the message HTML, and JavaScript run
   * in it counts and checks the page's input elements, reporting back through PermissionChecker to
   * handleMessage.
   */
  class PermissionAgreementFragment : DialogFragment(), View.OnClickListener, Handler.Callback {

    /**
     * Number of input elements last reported by the page; reset each time the view is built.
     */
    private var permissionCheckBoxCount: Int = 0

    private var noticeTextView: TextView? = null

    private var permissionWebView: WebView? = null

    private var shopContactWebView: WebView? = null

    companion object {
      const val ARG_MESSAGE = "message"
      const val ARG_SHOP_CONTACT = "shopContact"

      fun newInstance(
          message: String?,
          shopContact: String?
      ): PermissionAgreementFragment {
        val dialog = PermissionAgreementFragment()
        val arguments = Bundle()
        arguments.putString(ARG_MESSAGE, message)
        arguments.putString(ARG_SHOP_CONTACT, shopContact)
        dialog.arguments = arguments
        return dialog
      }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setStyle(DialogFragment.STYLE_NORMAL, R.style.PonpareMallTheme_PermissionDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val dialog = super.onCreateDialog(savedInstanceState)
      // Touching outside cancels the dialog, and onCancel treats that as a decline.
      dialog.setCanceledOnTouchOutside(true)
      return dialog
    }

    /**
     * Sizes the dialog window to 90% of the screen in each direction once the dialog exists.
     * Example: a 1080 by 1920 pixel display gives 972 by 1728.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
      super.onActivityCreated(savedInstanceState)
      val dialog = dialog
      val window = dialog?.window
      val layoutParams = if (dialog != null && window != null) window.attributes else null
      val dm = resources.displayMetrics
      val maxWidth = (dm.widthPixels * 0.9).toInt()
      val maxHeight = (dm.heightPixels * 0.9).toInt()
      layoutParams?.width = maxWidth
      layoutParams?.height = maxHeight
      dialog?.window?.attributes = layoutParams
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

      // Missing arguments fall back to empty strings.
      val message = arguments?.getString(ARG_MESSAGE) ?: ""
      val shopContact = arguments?.getString(ARG_SHOP_CONTACT) ?: ""

      val root = inflater.inflate(R.layout.fragment_permission, null)

      permissionCheckBoxCount = 0
      noticeTextView = root.findViewById<View>(R.id.notice_text) as TextView

      permissionWebView = root.findViewById<View>(R.id.permissionWebView) as WebView
      // JavaScript must be on for the scripts below, and the bridge object is exposed to the page
      // as window.permissionChecker.
      permissionWebView?.settings?.javaScriptEnabled = true
      permissionWebView?.addJavascriptInterface(PermissionChecker(this), "permissionChecker")
      permissionWebView?.webViewClient = object : WebViewClient() {
        // The checkbox count is asked for only after the page has finished loading, when its
        // inputs exist.
        override fun onPageFinished(view: WebView, url: String) {
          getCheckBoxCountAsync()
        }
      }

      WebViewUtil.loadData(permissionWebView, message, "html, body { word-break:break-all; }")

      shopContactWebView = root.findViewById<View>(R.id.shopContactWebView) as WebView
      WebViewUtil.loadData(shopContactWebView, shopContact, "html, body { word-break:break-all; }")

      root.findViewById<Button>(R.id.button_ok).setOnClickListener(this)
      root.findViewById<Button>(R.id.button_cancel).setOnClickListener(this)

      return root
    }

    /**
     * OK does not close the dialog itself; it asks the page whether every box is checked and waits
     * for handleMessage.
     */
    override fun onClick(v: View) {
      when (v.id) {
        R.id.button_ok -> checkAgreementAsync()
        R.id.button_cancel -> removeComponentAndCloseDialog(activity)
      }
    }

    override fun onCancel(dialog: DialogInterface) {
      removeComponentAndCloseDialog(activity)
    }

    private fun removeComponentAndCloseDialog(activity: FragmentActivity?) {

      dismiss()

      if (activity != null) {
        (activity as AddCartActivity?)?.onClickNegative()
      }
    }

    /**
     * Runs on the Looper thread the PermissionChecker handler was bound to, so view changes are
     * made there. Returns false for unknown message codes.
     */
    override fun handleMessage(msg: Message): Boolean {

      when (msg.what) {

        PermissionChecker.CHECKBOX_COUNT -> {
          // Example: a count of 2 shows the notice text and a count of 0 hides it.
          permissionCheckBoxCount = msg.arg1
          if (permissionCheckBoxCount > 0) noticeTextView?.visibility =
              View.VISIBLE else noticeTextView?.visibility = View.GONE
        }

        PermissionChecker.AGREE_STS_OK -> {
          // All boxes are checked, so the dialog closes and the add is re-sent with
          // checkPermissionFlg On.
          dismiss()
          (activity as AddCartActivity?)?.requestAgeVerificationCartAdd()
        }

        PermissionChecker.AGREE_STS_NG -> {
          // Some box is unchecked, so the notice shows an error and the dialog stays open.
          noticeTextView?.setText(R.string.label_cart_error_agreement)
        }

        else -> return false

      }

      return true
    }

    private fun checkAgreementAsync() {
      // Counts input elements, then counts checked ones from the first, stopping at the first
      // unchecked one; agreement is reported only when the two counts match. Example: 3 inputs
      // with the second unchecked give checkedCount 1, so the status is false and AGREE_STS_NG
      // follows. A page with no inputs gives 0 === 0 and reports agreement.
      val script =
          "" +
              "javascript:" +
              "var checkBoxCount=document.getElementsByTagName(\"input\").length;" +
              "var checkedCount=0;" +
              "for(var count=0;count<checkBoxCount;count++){" +
              "if(!document.getElementsByTagName(\"input\")[count].checked){break;}" +
              "checkedCount++;" +
              "}" +
              "window.permissionChecker.notifyAgreeStatus(checkBoxCount===checkedCount);"

      executeJavaScript(permissionWebView, script)
    }

    /**
     * Reports the number of input elements in the loaded page.
     */
    private fun getCheckBoxCountAsync() {
      val script =
          "" +
              "javascript:" +
              "window.permissionChecker.notifyCheckBoxCount(" +
              "document.getElementsByTagName(\"input\").length" +
              ");"

      executeJavaScript(permissionWebView, script)
    }

    /**
     * Loading a javascript: URL runs the script in the current page; nothing happens when the
     * WebView is null.
     */
    private fun executeJavaScript(target: WebView?, script: String) {
      target?.let { webView ->
        webView.loadUrl(script)
      }
    }


    /**
     * Bridge object called from page JavaScript. WebView calls such methods on a background
     * thread, so each call becomes a Message on a Handler that uses the fragment as its callback
     * and is bound to the Looper of the thread that built it, here the thread running
     * onCreateView.
     */
    class PermissionChecker(owner: PermissionAgreementFragment) {
      private val handler: Handler = Handler(owner)


      @JavascriptInterface
      fun notifyAgreeStatus(status: String) {
        // Only a string that parses as true, ignoring case, counts as agreement; any other text
        // gives AGREE_STS_NG.
        sendMessage(if (!java.lang.Boolean.parseBoolean(status)) AGREE_STS_NG else AGREE_STS_OK)
      }

      @JavascriptInterface
      fun notifyCheckBoxCount(count: String) {
        sendMessage(CHECKBOX_COUNT, Integer.parseInt(count))
      }

      /**
       * arg1 carries the checkbox count; handleMessage does not read arg2.
       */
      private fun sendMessage(what: Int, arg1: Int = 0, arg2: Int = 0) {
        val message = Message()
        with(message) {
          this.what = what
          this.arg1 = arg1
          this.arg2 = arg2
        }
        handler.sendMessage(message)
      }

      /**
       * Message codes read by handleMessage.
       */
      companion object {
        const val AGREE_STS_OK = 0
        const val AGREE_STS_NG = 1
        const val CHECKBOX_COUNT = 2
      }

    }

  }

  /**
   * Only kind FAIL_SKU closes the activity; other kinds are ignored. Every error dialog call in
   * this class passes FAIL_SKU.
   */
  override fun onClickApiErrorDialog(kind: Int) {
    when (kind) {
      FAIL_SKU -> finish()
    }
  }

  companion object {

    /**
     * FAIL_SKU is the kind passed to error dialogs and the failure kind for code-1244 errors;
     * FAIL_AGE marks a reply that needs an agreement dialog.
     */
    private const val FAIL_SKU = 1

    private const val FAIL_AGE = 2

    // 確認モーダルのDialogFragmentタグ
    private const val TAG_AGE_AGREEMENT_DIALOG = "ageAgreementDialog"
    private const val TAG_MEDICINE_AGREEMENT_DIALOG = "medicineAgreementDialog"


    private const val PARAM_IS_AD = "isAd"

    /**
     * Keys for the instance state written in onSaveInstanceState.
     */
    private const val STATE_STARTED = "state_started"
    private const val STATE_CHECK_PERMISSION_FLG = "state_check_permission_flg"

    private const val PARAM_SHOP_URL = "shopUrl"
    private const val PARAM_ITEM_MANAGE_ID = "itemManageId"
    private const val PARAM_SHOP_ID = "shopId"
    private const val PARAM_ITEM_ID = "itemId"
    private const val PARAM_ITEM_SKU_INV_ID = "itemSkuInvId"
    private const val PARAM_ITEM_OPT_GRP_INFO_LIST = "itemOptGrpInfoList"
    private const val PARAM_QUERY_ID = "queryId"

    /**
     * Shortcut for an item with no chosen SKU or options; setView then decides on the SKU dialog
     * from the item's SKU info.
     */
    fun getIntent(context: Context, itemInfo: ItemInfo, queryId: String? = null, isAd: Boolean? = null): Intent {
      return getIntent(context, itemInfo, null, null, queryId, isAd)
    }

    /**
     * Optional extras are added only when non-null, so onCreate finds them absent and keeps its
     * null defaults.
     */
    fun getIntent(
        context: Context, itemInfo: ItemInfo, itemSkuInvId: String?,
        itemOptGrpInfo: ArrayList<ItemOptGrpInfo>?, queryId: String? = null, isAd: Boolean? = null
    ): Intent {
      val intent = Intent(context, AddCartActivity::class.java)
      intent.putExtra(ItemInfo::class.java.name, itemInfo)

      itemSkuInvId?.let { intent.putExtra(PARAM_ITEM_SKU_INV_ID, it) }
      itemOptGrpInfo?.let { intent.putExtra(PARAM_ITEM_OPT_GRP_INFO_LIST, it) }

      queryId?.let { intent.putExtra(PARAM_QUERY_ID, it) }
      isAd?.let { intent.putExtra(PARAM_IS_AD, it) }
      return intent
    }

    /**
     * Builds an intent without ItemInfo, so setView fetches item detail from these two values
     * first.
     */
    fun getIntent(context: Context, shopUrl: String, itemManageId: String): Intent {
      val intent = Intent(context, AddCartActivity::class.java)
      intent.putExtra(PARAM_SHOP_URL, shopUrl)
      intent.putExtra(PARAM_ITEM_MANAGE_ID, itemManageId)
      return intent
    }
  }

}
