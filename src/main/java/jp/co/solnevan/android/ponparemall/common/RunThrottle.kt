/*
 * Suppresses repeated runs of an action. The action runs only when more than the interval, in
 * milliseconds of elapsed realtime, has passed since the last run. The call returns whether it
 * ran.
 */
package jp.co.solnevan.android.ponparemall.common

import android.os.SystemClock

/**
 * 連続実行抑制クラス
 */
class RunThrottle(private val interval: Int = 1000) {

    private var lastRanTime: Long = 0

    operator fun invoke(action: () -> Unit): Boolean {
        val currentTime = getCurrentTime()
        // The test is strict. With interval 1000, a call exactly 1000 ms after the last run is
        // rejected.
        return if (currentTime - lastRanTime > interval) {
            action()
            // The time is stored only after the action returns, so an action that throws does not
            // start a new interval.
            lastRanTime = currentTime
            true
        } else {
            false
        }
    }

    operator fun invoke(action: Runner): Boolean {
        return invoke { action() }
    }

    private fun getCurrentTime(): Long {
        return SystemClock.elapsedRealtime()
    }

    interface Runner {
        operator fun invoke()
    }
}
