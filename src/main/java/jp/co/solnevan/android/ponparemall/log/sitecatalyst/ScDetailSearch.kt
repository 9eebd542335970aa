package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 詳細検索画面
 */
class ScDetailSearch(context: Context, pageName: String? = null): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * internal, so only code in this module can name these constants.
         */
        Keyword,                    // キーワード入力欄（Input the keyword and/or JAN code）
        ItemName,                   // 商品名欄（Item name）
        Genre,                      // ジャンルボタン（Genre contents button）
        LowerPrice,                 // 価格下限欄（Bottom price range）
        UpperPrice,                 // 価格上限欄（Top price range）
        FreeShipping,               // 送料無料条件ボタン（Radio button to specify the requirement for free shipping）
        NextDay,                    // 即日出荷可条件ボタン（Radio button to view items available for same-day shipment）
        DeliveryDate,               // 配達日数条件ボタン（Options button to specify maximum number of working days until delivery）
        Card,                       // クレジットカードボタン（Credit card button）
        CashOn,                     // 代引（Cash on delivery(/COD) button）
        DeferredPayment,            // 後払い（Deferred payment button）
        Docomo,                     // ドコモケータイ払い（DOCOMO mobile payment(/keitai harai) button）
        Au,                         // auかんたん決済（au easy payment button）
        Softbank,                   // ソフトバンクまとめて支払い（SoftBank mobile payment(/matomete shiharai) button）
        Point,                      // ポイントボタン（Point button）
        Gift,                       // ギフトラッピングボタン（Gift wrap button）
        Stock,                      // 在庫ありにチェックを入れるボタン（Checkbox for items that are in stock）
        ExclusionKeyword,           // 除外キーワード入力欄（Excluded keywords）
        ClearBtn,                   // クリアボタン（Clear button）
        SearchBtn,                  // 検索するボタン（Search button）
    }

    /**
     * Runs after the ScBase constructor, so these assignments win over any defaults it set.
     */
    init {
        // A null pageName falls back to "DetailSearch", so callers can report this screen under
        // another page name without a new subclass.
        this.PAGE_NAME= pageName ?: "DetailSearch"
        this.CHANNEL= "Native"
        this.SCREEN=""
    }
}
