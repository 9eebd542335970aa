// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no
// registry serves. Only the members this app calls; own code written from the callers. It sends
// and records nothing remote.
package com.adobe.marketing.mobile

/**
 * Thrown by registerExtension when an extension cannot be registered. This stand-in never throws
 * it.
 */
class InvalidInitException : Exception()
