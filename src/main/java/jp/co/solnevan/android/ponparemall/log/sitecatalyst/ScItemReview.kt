package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * レビュー書き込み（新規・編集）画面
 */
class ScItemReview(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * One class serves both new and edited reviews.
         */
        Nickname,                   // ニックネーム（Nickname）
        ServiceRules,               // サービス利用規約（リンク）（Pon Mall Terms of Service link）
        Guidelines,                 // ガイドライン（リンク）（Guidelines link）
        Post,                       // 投稿ボタン（Post button）
        Delete,                     // 削除ボタン(Delete button)
    }

    /**
     * The page name "ItemReview" does not tell new and edited reviews apart.
     */
    init {
        PAGE_NAME= "ItemReview"
        CHANNEL= "Native"
        SCREEN=""
    }
}
