/*
 * Provides logging calls by level under one shared tag, and the one-argument d forwards its
 * message to the two-argument d with TAG as the tag.
 */
package jp.co.solnevan.android.ponparemall.util

import kotlin.jvm.JvmStatic

/**
 * ログユーティリティ
 */
object LogUtil {
    private val TAG = "PonpareMall"

    fun e(msg: String?) {
    }

    fun e(e: Exception) {
    }

    fun e(e: Exception, msg: String?) {
    }

    fun v(e: Exception) {
    }

    fun i(e: Exception) {
    }

    fun w(e: Exception) {
    }

    @JvmStatic fun d(msg: String?) {
        d(TAG, msg)
    }

    fun d(tag: String?, msg: String?) {
    }
}
