/*
 * Watches for the app's first-launch broadcast and then fetches the Play install referrer and
 * passes it to Adobe Mobile Services. The flow is onReceive, then startReferrer, which opens an
 * asynchronous connection. The client then calls back onInstallReferrerSetupFinished with a
 * response code. The client is kept in a field because that callback needs it to read the referrer
 * and close the connection.
 */
package jp.co.solnevan.android.ponparemall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.adobe.marketing.mobile.MobileServices
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

import timber.log.Timber

class PackageStatusReceiver : BroadcastReceiver(), InstallReferrerStateListener {
    private var referrerClient: InstallReferrerClient? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other broadcast action, or a null intent, is ignored, so the referrer is only
        // queried on this first-launch action.
        if (intent?.action == "android.intent.action.PACKAGE_FIRST_LAUNCH") {
            startReferrer(context)
        }
    }

    fun startReferrer(context: Context?) {
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        // The result does not come back here. It arrives later through
        // onInstallReferrerSetupFinished, because this receiver is the state listener.
        referrerClient?.startConnection(this)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                Timber.d("InstallReferrer Response.OK")
                // This is read only after the OK response, once the connection is ready. A null
                // client, null details or null referrer URL skips the forward to Adobe.
                val rd: ReferrerDetails? = referrerClient?.installReferrer
                // After the referrer is handed on, the connection is ended within this same
                // branch.
                rd?.let { referrer ->
                    referrer.installReferrer?.let { url ->
                        MobileServices.processGooglePlayInstallReferrerUrl(url)
                    }
                }

                // InstallReferrer接続終了
                referrerClient?.endConnection()
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                Timber.d("InstallReferrer Response.FEATURE_NOT_SUPPORTED")
            }
            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> {
                Timber.d("InstallReferrer Response.DEVELOPER_ERROR")
            }
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                Timber.d("InstallReferrer Response.SERVICE_UNAVAILABLE")
            }
            -1 -> {
                // The -1 code is handled by its literal value, and like the other non-OK codes it
                // only logs.
                Timber.d("InstallReferrer Response.SERVICE_DISCONNECTED")
            }
            else -> {}
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
        Timber.d("InstallReferrer onInstallReferrerServiceDisconnected()")
    }
}
