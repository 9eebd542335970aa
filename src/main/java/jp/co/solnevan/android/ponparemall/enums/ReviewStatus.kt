/*
 * Maps review status codes "00" to "04" by exact string match; from returns null otherwise, so "1"
 * does not find Done.
 */
package jp.co.solnevan.android.ponparemall.enums

/**
 * レビュー投稿履歴画面「投稿状態」を扱う。
 **/
enum class ReviewStatus(val value: String) {
    /**
     * 未レビュー
     */
    Yet("00"),
    /**
     * レビュー済み
     */
    Done("01"),
    /**
     * 購入確定待ち
     */
    NotAvailable("02"),
    /**
     * キャンセル
     */
    Cancel("03"),
    /**
     * 違反レビュー
     */
    Violation("04");

    companion object {
        fun from(value: String?): ReviewStatus? = ReviewStatus.values().firstOrNull { value == it.value }
    }
}
