package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * SSOログイン時のアカウント認証促進画面
 */
class ScLoginAuthPromotion(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        /**
         * Login covers the moment before the permission dialog is shown; the dialog's display is
         * the separate PermissionDialog action.
         */
        Login,                              // ログイン(After clicking the login button and before the permission dialog is displayed)
        PermissionDialog,                   // アカウント認証許可ダイアログ(Permission dialog)
        PermissionDialogNo,                 // 許可しないボタン(NO button of the permission dialog)
        PermissionDialogYes,                // 許可ボタン(YES button of the permission dialog)
        SettingDialog,                      // 設定変更ダイアログ(Setting dialog)
        SettingDialogNo,                    // 設定を変更しないボタン(NO button of the setting dialog)
        SettingDialogYes,                   // 設定を変更ボタン(YES button of the setting dialog)
    }

    init {
        // The reported page name is "PermissionSSO", not one taken from this class.
        PAGE_NAME= "PermissionSSO"
        CHANNEL= "Native"
        SCREEN=""
    }
}
