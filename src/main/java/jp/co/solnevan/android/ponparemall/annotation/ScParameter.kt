package jp.co.solnevan.android.ponparemall.annotation

/**
 * SC パラメータを示す注釈。
 *
 * SC パラメータとして識別されるフィールドに付与する。
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ScParameter
