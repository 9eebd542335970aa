package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * お支払い方法選択画面
 */
class ScPaymentList(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        /**
         * Shares constant names with ScDetailSearch's payment buttons but logs them under
         * "PaymentList".
         */
        Card,                       // クレジットカードボタン(Credit card button)
        CashOn,                     // 代引ボタン(Cash on delivery(/COD) button)
        DeferredPayment,            // 後払いボタン(Deferred payment button)
        Docomo,                     // docomoケータイ払い(DOCOMO mobile payment(/keitai harai) button)
        Au,                         // auかんたん決済(au easy payment button)
        Softbank,                   // ソフトバンクまとめて支払い(SoftBank mobile payment(/matomete shiharai) button)
        ClearBtn,                   // クリアボタン(selection clear button)
        SubmitBtn,                  // 決定ボタン(Save settings button)
    }

    /**
     * Set after ScBase is built; reports as "PaymentList" with an empty SCREEN.
     */
    init {
        PAGE_NAME = "PaymentList"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
