// Stand-in for Firebase Performance Monitoring's OkHttp wrapper (com.google.firebase:firebase-perf),
// whose only served version can't be linked in this build. Only the members this app calls; own
// code written from the callers. Calls are passed on unmeasured.
package com.google.firebase.perf.network

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object FirebasePerfOkHttpClient {

    /**
     * Runs the call on the calling thread, as Call.execute does.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun execute(call: Call): Response {
        return call.execute()
    }

    /**
     * Queues the call, as Call.enqueue does; the callback gets its result.
     */
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) {
        call.enqueue(callback)
    }
}
