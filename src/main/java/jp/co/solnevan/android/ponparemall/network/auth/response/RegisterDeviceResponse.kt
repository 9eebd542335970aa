/*
 * Gson model for the device registration response, carrying only the registerDeviceInfoFlg string
 * on top of the ResponseBase fields.
 */
package jp.co.solnevan.android.ponparemall.network.auth.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

class RegisterDeviceResponse : ResponseBase() {

    @Expose
    @SerializedName("registerDeviceInfoFlg")
    var registerDeviceInfoFlg:String? = null
}
