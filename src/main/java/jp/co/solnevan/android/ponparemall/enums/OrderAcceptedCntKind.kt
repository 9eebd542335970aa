package jp.co.solnevan.android.ponparemall.enums

/**
 * 個数制限有無。
 */
enum class OrderAcceptedCntKind(val value: String) {
    /**
     * 制限なし
     */
    Free("1"),
    /**
     * 注文可能最大購入数を非表示にする
     */
    NotDisplay("2"),
    /**
     * 注文可能最大購入数以上入力出来ない
     */
    Max("3"),
}
