/*
 * Keeps the SDK's registration state in a cache shared by every instance and backed by
 * PusnaRsPreference. Each change or rollback is persisted and then sent as work to every service
 * in the app's own package that handles the UPDATED_STATE action. Call init or state before
 * reading isRegistered, because that property reads only the cache.
 */
package calvizo.pusna.rs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.Util
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

class PusnaRsStateController(private val context: Context) {

    private val util: Util = Util(context)

    fun init() {
        val oldState: Int = PusnaRsPreference.getOldState(context)
        // 999 marks that the legacy state value has already been converted
        if (999 != oldState) {
            SdkLog
                .d("R2PusnaRs", "[state] convert: $oldState -> " + PusnaRsState.values()[oldState].name)
            // Writing the marker means this branch runs only once; later init calls go straight to
            // loading the current state.
            PusnaRsPreference.putOldState(context, 999)
        }
        // Fills the shared cache from preferences if it is empty, so that isRegistered, which
        // reads the cache directly, reflects the stored value.
        currentState = state()
        SdkLog.d("R2PusnaRs", "[state] init: $currentState")
    }

    fun state(): PusnaRsState {
        // Only the first call reads preferences; after that the cached value is returned, and only
        // change and rollback update it.
        if (null == currentState) {
            currentState = PusnaRsPreference.getNewState(context)
        }
        return currentState as PusnaRsState
    }

    internal fun change(state: PusnaRsState?) {
        // A null argument is ignored, so nothing is stored, logged or sent to observers.
        if (null != state) {
            // Only one step of history is kept, so a second change overwrites the earlier previous
            // state.
            previousState = currentState
            currentState = state
            SdkLog.d("R2PusnaRs", "[state] change: $previousState -> $currentState")
            PusnaRsPreference.putNewState(context, state)
            notifyObserver()
        }
    }

    internal fun rollback() {
        val previous = previousState
        // At most one change can be undone: previousState is cleared afterwards, so a second
        // rollback with no change in between does nothing. For example, state A, then change(B),
        // then rollback stores and broadcasts A again.
        if (null != previous) {
            SdkLog.d("R2PusnaRs", "[state] rollback: $currentState -> $previousState")
            currentState = previous
            previousState = null
            PusnaRsPreference.putNewState(context, previous)
            notifyObserver()
        }
    }

    val isRegistered: Boolean
        get() = PusnaRsState.REGISTERED === currentState

    private fun notifyObserver() {
        // The enum is sent as a Serializable extra under the key pusnaState.
        val intent: Intent = Intent("calvizo.pusna.rs.action.UPDATED_STATE")
                .putExtra("pusnaState", currentState)
        // each observer service gets its own job id, starting at 2000
        util
            .lookupService("calvizo.pusna.rs.action.UPDATED_STATE")
            .mapIndexed { index, info -> JobIntentService.enqueueWork(context, ComponentName(info.packageName, info.name), 2000 + index, intent) }
    }

    /**
     * Kept in the companion, so all controller instances in the process share one current state
     * and one previous state.
     */
    companion object {
        private var currentState: PusnaRsState? = null
        private var previousState: PusnaRsState? = null
    }
}
