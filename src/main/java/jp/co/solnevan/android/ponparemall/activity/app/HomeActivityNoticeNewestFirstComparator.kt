/*
 * Ranks app notifications by their start term for a newest-first list, as a stateless singleton
 * that any sort call can share.
 */
package jp.co.solnevan.android.ponparemall.activity.app

import java.util.Comparator

import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto

/**
 * Orders by termFrom, newest first. Items without termFrom come last.
 */
internal object HomeActivityNoticeNewestFirstComparator : Comparator<AppNotificationDto> {
    override fun compare(o1: AppNotificationDto, o2: AppNotificationDto): Int {
        val from1 = o1.termFrom
        val from2 = o2.termFrom
        return when {
            // Two missing values count as equal, so the ordering stays consistent.
            from1 == null && from2 == null -> 0
            from1 == null -> 1
            // The next line compares from2 with from1, which reverses natural order: if o1 starts
            // earlier than o2, the result is positive and o2 comes first.
            from2 == null -> -1
            else -> from2.compareTo(from1)
        }
    }
}
