// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no
// registry serves. Only the members this app calls; own code written from the callers. It sends
// and records nothing remote.
package com.adobe.marketing.mobile

/**
 * Mobile Services extension: the install referrer it is given is dropped.
 */
object MobileServices {

    @JvmStatic
    fun processGooglePlayInstallReferrerUrl(referrerUrl: String?) {
    }
}
