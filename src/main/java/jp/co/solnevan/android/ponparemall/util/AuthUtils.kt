/*
 * Builds the OpenID Connect login request for RIDSSO. It looks up the redirect URI for the current
 * API host in index-aligned resource arrays. It writes the authorize URL into
 * SSOSetting.firstPageUrl as a side effect. It returns an RSOClientParam carrying the same
 * redirect URI. Type adds either forced re-authentication or member registration parameters.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.net.Uri
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.constants.WebUrl
import jp.co.solnevan.android.ponparemall.sso.SSOSetting
import jp.co.prilelor.ridsso.RIDSSO
import jp.co.prilelor.ridsso.RSOClientParam

object AuthUtils {

    private val CLIENT_ID_KEY = "clientId"
    private val REDIRECT_URI_KEY = "redirectUri"

    fun createClientParam(context: Context, type: AuthUtils.Type): RSOClientParam {
        val map = getEnvironment(context)
        val redirectUri = Uri.parse(map[REDIRECT_URI_KEY])
        val ssoConfig = RIDSSO.getConfig()

        // client_id in the query comes from the RIDSSO config, not from the environment map.
        val builder = ssoConfig.ssoFrontUri.buildUpon()
        builder.path("/member/OIDCLogin/")
        builder.appendQueryParameter("client_id", ssoConfig.clientId)
        builder.appendQueryParameter("redirect_uri", redirectUri.toString())
        // nonce and state each come from a separate factoryNonce call.
        builder.appendQueryParameter("nonce", RIDSSO.factoryNonce())
        builder.appendQueryParameter("state", RIDSSO.factoryNonce())
        builder.appendQueryParameter("response_type", "code")
        builder.appendQueryParameter("scope", "openid r_profile r_email r_phone r_address r_ml_magzn r_etc")

        // FORCE adds acr and prompt=login, REGISTER adds request_type, and STANDARD adds neither.
        if(type == AuthUtils.Type.FORCE) {
            builder.appendQueryParameter("acr", "urn:recruit:acr:stdauth")
            builder.appendQueryParameter("prompt", "login")
        }

        if(type == AuthUtils.Type.REGISTER) {
            builder.appendQueryParameter("request_type", "member_regist")
        }

        val builder2 = RSOClientParam.builder()
                .setSelfIssuedIdPRedirectUriEndpoint(redirectUri.toString())

        // The authorize URL leaves this method only through SSOSetting, so callers must read
        // firstPageUrl after this call.
        SSOSetting(context).firstPageUrl = builder.toString()
        return builder2.build()
    }

    private fun getEnvironment(context: Context): Map<String, String> {
        val map = HashMap<String, String>()
        val hostname = WebUrl.getApiRikuponHostName(context)
        val hostnameList = context.resources.getStringArray(R.array.api_rikupon_host_name_list)
        // The host, client id and redirect URI arrays are matched by index. The first matching
        // host wins, and with no match the map is empty.
        for (i in hostnameList.indices) {
            if (hostnameList[i] == hostname) {
                val clientIdList = context.resources.getStringArray(R.array.oidc_client_id)
                var clientId = clientIdList[i]
                map[CLIENT_ID_KEY] = clientId
                val redirectUriList = context.resources.getStringArray(R.array.oidc_redirect_uri)
                val redirectUri = redirectUriList[i]
                map[REDIRECT_URI_KEY] = redirectUri
                break
            }
        }
        return map
    }

    enum class Type {
        STANDARD, FORCE, REGISTER
    }
}
