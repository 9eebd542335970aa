/*
 * Supplies callNoticeInfo with the generic List<AppNotificationDto> type that Gson needs to decode
 * stored notices.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import com.google.gson.reflect.TypeToken

import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto

class NoticeDetailActivityAppNotificationListType: TypeToken<List<AppNotificationDto>>()
