/*
 * Wraps NotificationUtil to refresh the app's notices and turns the notice records it returns into
 * AppNotificationDto objects. Each DTO is marked read or unread and filtered by level. check
 * clears the stored check timestamp before each check, so the next check fetches the latest
 * notices. createNotificationList only converts the lists it is given.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import calvizo.sds.util.NotificationUtil

/** ポンパレモールおしらせ関連クラス  */
object AppNotificationUtil {

    /** おしらせ確認を行う */
    @JvmOverloads
    fun check(context: Context, listener: AppNotificationListener = AppNotificationListener(context)) {
        // クリアしてから最新を取得
        NotificationUtil.clearCheckTimeStamp()
        NotificationUtil.check(context, listener)
    }

    /**
     * おしらせのリストを作成する
     */
    fun createNotificationList(notificationInfoList: List<NotificationUtil.AppNotificationInfo>, readNumberList: List<String>, targetLevel: Int): List<AppNotificationDto> {
        // Capacity is the input size, but the result holds only the DTOs whose level matches, so
        // it may be shorter.
        val list = ArrayList<AppNotificationDto>(notificationInfoList.size)

        for (info in notificationInfoList) {
            val dto = AppNotificationDto(info)
            dto.title = info.getProperty("title")
            dto.content = info.getProperty("content")
            dto.contentHTML = info.getProperty("contentHTML")
            dto.url = info.getProperty("url")
            dto.category = info.getProperty("category")
            dto.categoryName = info.getProperty("categoryName")
            // Matches on the string form of the notice number, e.g. number 12 counts as read if
            // readNumberList contains "12".
            dto.hasRead = readNumberList.contains(info.number.toString())

            try {
                dto.level = info.getProperty("level").toInt()
            } catch (e: NumberFormatException) {
                LogUtil.e(e)
            }

            // A DTO is added only when its level equals targetLevel exactly, so notices with an
            // unparsable level are kept only if their unchanged level happens to match.
            if (targetLevel == dto.level) list.add(dto)
        }

        return list
    }
}
