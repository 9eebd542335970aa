package jp.co.solnevan.android.ponparemall.dto.fcm

/**
 * プッシュ通知メッセージ
 *
 * Parsed from the JSON in the push payload's "message" entry. Every field may be missing.
 */
class FcmMessage {
    /** 遷移先URL(カスタムスキーム) */
    var url: String? = null

    /** 通知タイトル */
    var title: String? = null

    /** 通知本文 */
    var message: String? = null

    /** WebView遷移時に表示するURL */
    var webUrl: String? = null
}
