/*
 * Receives version and notice results from DefaultNotificationListener.onNotify and forwards them
 * to a single registered NotificationListenerCallback. A non-empty version list takes precedence,
 * and notices are then not processed at all. Otherwise the callback is told to reset its notice
 * display. If notices exist, the response is then filtered three times against the read numbers
 * stored by NotificationDao: once for dialogs (2), once for minor notifications (1) and once for
 * the notice list (0). Nothing is buffered, so a callback set after a notification arrives misses
 * it.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import jp.co.solnevan.android.ponparemall.ds.dao.NotificationDao
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import calvizo.sds.notification.DefaultNotificationListener
import calvizo.sds.util.NotificationUtil

/**
 * 通知関連/更新促進処理ライブラリからのレスポンスを受け取るリスナー
 */
class AppNotificationListener(private val context: Context) : DefaultNotificationListener(context) {

    /**
     * Only one callback is held at a time, and a later setListener replaces the earlier one.
     */
    private var notificationListenerCallback: NotificationListenerCallback? = null

    override fun onNotify(
        versionInfoList: List<NotificationUtil.AppVersionInfo>,
        notificationInfoList: List<NotificationUtil.AppNotificationInfo>
    ) {
        // This branch hands off to the inherited onVersionNotified and skips both the reset and
        // every notice callback.
        if (versionInfoList.isNotEmpty()) {
            onVersionNotified(versionInfoList)
        } else {
            // 通知表示をリセットする
            resetFabNotice()

            if (notificationInfoList.isNotEmpty()) {
                onNotificationNotified(notificationInfoList)
            }
        }
    }

    /**
     * コールバックに通知表示のリセットを通知する
     */
    private fun resetFabNotice() {
        notificationListenerCallback?.onReset()
    }

    /**
     * [NotificationListenerCallback]を設定します。
     * @param notificationListenerCallback お知らせに対するコールバック
     */
    fun setListener(notificationListenerCallback: NotificationListenerCallback) {
        this.notificationListenerCallback = notificationListenerCallback
    }

    override fun onNotificationNotified(appNotificationList: List<NotificationUtil.AppNotificationInfo>) {
        if (appNotificationList.isNotEmpty()) {
            // 既読お知らせのNo.をPreferencesから取得
            val readNumberList = NotificationDao(context).getReadNumberList()

            // With a callback present, the three lists are always delivered in the same order:
            // dialog, then minor, then the notice list.
            if (notificationListenerCallback != null) {
                notificationListenerCallback?.onReceiveDialogList(
                    AppNotificationUtil.createNotificationList(
                        appNotificationList,   // レスポンスから受け取ったお知らせ
                        readNumberList,        // 端末に保存された既読お知らせのNo.のリスト
                        2                      // ダイアログ表示
                    )
                )

                notificationListenerCallback?.onReceiveMinorNotification(
                    AppNotificationUtil.createNotificationList(
                        appNotificationList,   // レスポンスから受け取ったお知らせ
                        readNumberList,        // 端末に保存された既読お知らせのNo.のリスト
                        1                      // マイナー通知
                    )
                )

                notificationListenerCallback?.onReceiveNoticeList(
                    AppNotificationUtil.createNotificationList(
                        appNotificationList,   // レスポンスから受け取ったお知らせ
                        readNumberList,        // 端末に保存された既読お知らせのNo.のリスト
                        0                      // お知らせ一覧
                    )
                )
            }
        }
    }

    override fun showGooglePlay() {
        super.showGooglePlay()
    }

    /**
     * お知らせに対するコールバックインターフェース
     */
    interface NotificationListenerCallback {
        fun onReceiveDialogList(appNotificationList: List<AppNotificationDto>)
        fun onReceiveMinorNotification(appNotificationList: List<AppNotificationDto>)
        fun onReceiveNoticeList(appNotificationList: List<AppNotificationDto>)
        fun onReset()
    }

    companion object {
        private const val DEBUG_PACKAGE_NAME = "jp.co.solnevan.android.ponparemall"
    }
}
