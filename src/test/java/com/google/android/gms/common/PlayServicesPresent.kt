package com.google.android.gms.common

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A device with Google Play services: its availability check answers SUCCESS (the machine has none). */
@Implements(GoogleApiAvailability::class)
class PlayServicesPresent {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
