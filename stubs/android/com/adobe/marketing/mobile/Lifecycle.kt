// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no
// registry serves. Only the members this app calls; own code written from the callers. It sends
// and records nothing remote.
package com.adobe.marketing.mobile

/**
 * Lifecycle extension: only its registration is called.
 */
object Lifecycle {

    @JvmStatic
    @Throws(InvalidInitException::class)
    fun registerExtension() {
    }
}
