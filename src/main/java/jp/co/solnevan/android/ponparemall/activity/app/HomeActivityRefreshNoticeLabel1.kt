package jp.co.solnevan.android.ponparemall.activity.app

import java.util.Comparator

import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto

/**
 * Orders by termFrom, newest first. When o2 has no termFrom, the pair counts as equal.
 */
internal object HomeActivityRefreshNoticeLabel1 : Comparator<AppNotificationDto> {
    override fun compare(o1: AppNotificationDto, o2: AppNotificationDto): Int {
        return if (o2.termFrom != null) o2.termFrom!!.compareTo(o1.termFrom) else 0
    }
}
