/*
 * Configures and starts the account sign-in library, and checks the GET_ACCOUNTS runtime
 * permission that the library lists. initRIDSSO first calls initializeEnvironment, which picks one
 * row from several parallel string arrays by matching the current API host name and stores the
 * results in the object's private fields. The builder then reads those fields, so the two steps
 * must run in that order. The permission helpers read no shared state and can be called
 * independently.
 */
package jp.co.solnevan.android.ponparemall.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.sso.SSOSetting
import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOClientParam
import jp.co.prilelor.ridsso.RSOConfig
import jp.co.prilelor.ridsso.RSOPermissions

/**
 * アカウント認証ライブラリの設定用Util
 */
object SSOSettingUtil {

    /**
     * These fields are shared by initializeEnvironment and initRIDSSO. They stay empty until a
     * host name matches, and they keep earlier values if a later lookup fails.
     */
    private var ssoFrontUri = ""
    private var clientId = ""
    private var redirectUri = ""
    private var ssoApiUri = ""
    private var ssoApiBasicAuthNUserPass = ""
    private var ssoApiBasicAuthNUserName = ""

    /**
     * アカウント認証ライブラリの初期化
     */
    fun initRIDSSO(context: Context) {

        // This must run before the builder below reads the fields.
        initializeEnvironment(context)
        val rssoConfig = RSOConfig.builder()
            .setClientId(clientId)
            .setClientParam(RSOClientParam.builder().setSelfIssuedIdPRedirectUriEndpoint(redirectUri).build())
            .setSSOFrontUri(ssoFrontUri)
            .setSSOFrontBasicAuthNUser("YOUR_SSO_FRONT_BASIC_AUTH_USER", "YOUR_SSO_FRONT_BASIC_AUTH_PASSWORD")
            .setSSOApiUri(ssoApiUri)
            .setSSOApiBasicAuthNUser(ssoApiBasicAuthNUserName, ssoApiBasicAuthNUserPass)
            .setLogging(false)
            .setWebContentsDebuggingEnabled(false)
            .build()

        RIDSSO.initialize(rssoConfig)
    }

    private fun initializeEnvironment(context: Context) {
        val rikuponHostName = WebUrl.getApiRikuponHostName(context)
        // The host list and the four oidc arrays are indexed in parallel, so they must keep the
        // same order. The oidc arrays must be at least as long as the host list, or the lookups
        // below throw ArrayIndexOutOfBoundsException.
        val index = context.resources.getStringArray(R.array.api_rikupon_host_name_list)
            .indexOfFirst { it == rikuponHostName }
        // An unknown host leaves every field as it was, so initRIDSSO then builds the config with
        // empty or previous values.
        if (index < 0) return

        ssoFrontUri = context.resources
            .getStringArray(R.array.oidc_authorization_uri)[index]

        ssoApiUri = context.resources
            .getStringArray(R.array.oidc_api_uri)[index]

        clientId = context.resources
            .getStringArray(R.array.oidc_client_id)[index]

        redirectUri = context.resources
            .getStringArray(R.array.oidc_redirect_uri)[index]

        // The credential arrays are not indexed by the host index directly. Indices 1 and 3 take
        // entry 1, index 7 takes entry 2, and every other matched index, 0 included, takes entry
        // 0.
        when (index) {
            1, 3 -> {
                ssoApiBasicAuthNUserName = context.resources
                    .getStringArray(R.array.api_rikupon_auth_user)[1]

                ssoApiBasicAuthNUserPass = context.resources
                    .getStringArray(R.array.api_rikupon_auth_password)[1]
            }
            7 -> {
                ssoApiBasicAuthNUserName = context.resources
                    .getStringArray(R.array.api_rikupon_auth_user)[2]

                ssoApiBasicAuthNUserPass = context.resources
                    .getStringArray(R.array.api_rikupon_auth_password)[2]
            }
            else -> {
                ssoApiBasicAuthNUserName = context.resources
                    .getStringArray(R.array.api_rikupon_auth_user)[0]

                ssoApiBasicAuthNUserPass = context.resources
                    .getStringArray(R.array.api_rikupon_auth_password)[0]
            }
        }
    }

    /**
     * アカウントトークン取得の権限があるか確認
     */
    fun checkGetAccountPermission(context: Context): Boolean {
        // Stays false unless the library's required list contains GET_ACCOUNTS and that permission
        // is granted, so the result is false if the list omits it.
        var isHasPermission = false

        for (permission in RSOPermissions.NEEDS_PERMISSION) {
            if (Manifest.permission.GET_ACCOUNTS == permission) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    isHasPermission = true
                    break
                }
            }
        }

        return isHasPermission
    }

    /**
     * アカウントトークンの権限があるか。
     * また、ポップアップを表示するか
     *
     * @return 未許可の場合は shouldShowRequestPermissionRationale の結果、それ以外は True
     */
    fun shouldShowRequestPermissionRationale(activity: Activity): Boolean {
        // Returns true when GET_ACCOUNTS is granted or no entry is identical to it. Otherwise it
        // asks the system whether to show a rationale, records the flag through SSOSetting when
        // the answer is yes, and returns the answer from a second identical call.
        for (permission in RSOPermissions.NEEDS_PERMISSION) {
            if (permission === Manifest.permission.GET_ACCOUNTS) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        SSOSetting(activity).setPermissionRationale(true)
                    }
                    return activity.shouldShowRequestPermissionRationale(permission)
                }
            }
        }
        return true
    }
}
