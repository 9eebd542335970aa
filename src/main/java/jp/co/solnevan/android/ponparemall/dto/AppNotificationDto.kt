/*
 * Holds one app notification as a serializable bean: its target version range, display term,
 * number, level, text or link content, category and read state. The secondary constructor fills
 * only the term, version and number fields from a NotificationUtil.AppNotificationInfo, and the
 * text fields are set afterwards. isValid then decides whether the notification has enough content
 * to be used.
 */
package jp.co.solnevan.android.ponparemall.dto

import java.io.Serializable
import java.util.Date

import calvizo.sds.util.NotificationUtil

class AppNotificationDto : Serializable {
    var versionFrom: String? = null
    var versionTo: String? = null
    var termFrom: Date? = null
    var termTo: Date? = null
    var number = 0
    var level = 0
    var title: String? = null
    var content: String? = null
    var contentHTML: String? = null
    var url: String? = null
    var category: String? = null
    var categoryName: String? = null
    var date: String? = null

    var hasRead = false

    /** 未読フラグ: 1 = unread, 0 = read */
    val unreadFlag: Int
        get() = if (hasRead) 0 else 1

    var type = 0

    constructor()
    /**
     * Title, content, url and category stay null here, so isValid stays false until those fields
     * are assigned.
     */
    constructor(info: NotificationUtil.AppNotificationInfo) {
        termFrom = info.termFrom
        termTo = info.termTo
        versionFrom = info.versionFrom
        versionTo = info.versionTo
        number = info.number
    }

    /**
     * Needs non-empty category, categoryName and title, plus at least one of content, url or
     * contentHTML; for example, a title with only a url is enough.
     */
    val isValid: Boolean
        get() = !category.isNullOrEmpty() && !categoryName.isNullOrEmpty() && !title.isNullOrEmpty() && ((!content.isNullOrEmpty()
                || !url.isNullOrEmpty()) || !contentHTML.isNullOrEmpty())

    val categoryInt: Int
        get() {
            // A null category gives -1; a non-numeric category makes toInt throw
            // NumberFormatException.
            return (category ?: "-1").toInt()
        }

    companion object {
        val PARAM_NAME = AppNotificationDto::class.java.canonicalName ?: "AppNotificationDto"

        private const val serialVersionUID = 1L

        /** 通知レベル 一覧から選択したもの  */
        const val LEVEL_NOTICELIST = 0

        /** 通知レベル アップデート  */
        const val LEVEL_MINOR = 1

        /** 通知レベル ダイアログ  */
        const val LEVEL_DIALOG = 2

        /** 通知レベル 通常  */
        const val LEVEL_NORML = 3

        /** 通知レベル 重要  */
        const val LEVEL_MAJOR = 5

        // category,値は変えないこと
        /** お知らせ  */
        const val KEY_CATEGORY = "category"

        /** 名称  */
        const val KEY_CATEGORY_NAME = "categoryName"

        /** 本文（プレーンテキスト）  */
        const val KEY_CONTENT = "content"

        /** 本文（リッチテキスト） */
        const val KEY_CONTENT_HTML = "contentHTML"

        /** 重要度  */
        const val KEY_LEVEL = "level"

        /** タイトル  */
        const val KEY_TITLE = "title"

        /** リンク  */
        const val KEY_URL = "url"
    }
}
