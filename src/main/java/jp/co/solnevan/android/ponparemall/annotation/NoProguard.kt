package jp.co.solnevan.android.ponparemall.annotation

/**
 * ProGuard 対象除外
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class NoProguard
