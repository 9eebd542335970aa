package jp.co.solnevan.android.ponparemall.enums

/**
 * Recyclerのカスタマイズクラスで使用するタイプ。
 */
enum class RecyclerType(val int: Int) {
    /**
     * ヘッダ
     */
    HEADER(0),
    /**
     * フッタ
     */
    FOOTER(1),
    /**
     * セクションあり
     */
    SECTION(2),
    /**
     * 本文
     */
    BODY(3),
}
