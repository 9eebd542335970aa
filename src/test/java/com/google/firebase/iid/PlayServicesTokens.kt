package com.google.firebase.iid

import android.content.Context

/**
 * The test host's part of Play services, which no machine here has: on a device Play services
 * issues a token for a sender id, Firebase keeps it in its own store and then hands it to the app's
 * messaging service (onNewToken), whose getToken calls read it from that store.
 */
object PlayServicesTokens {
    fun issue(context: Context, senderId: String, token: String) =
        Store(context).saveToken("", senderId, "*", token, Metadata(context).appVersionCode)
}
