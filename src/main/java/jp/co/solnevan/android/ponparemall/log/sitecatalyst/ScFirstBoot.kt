/*
 * Sets this screen's tracking values on construction. The page name sent is FirstLaunch, with
 * channel Native, and the actions cover login, member registration and moving on without input.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 初回起動時画面
 */
class ScFirstBoot(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        Login,                      // ログインボタン（Login）
        MemberRegister,             // 会員登録ボタン（Register as a member）
        Transition                  // 移行操作（未入力で次へボタン）
    }

    init {
        PAGE_NAME= "FirstLaunch"
        CHANNEL= "Native"
        SCREEN=""
    }

}
