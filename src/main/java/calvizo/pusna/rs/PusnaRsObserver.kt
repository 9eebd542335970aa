/*
 * Works as a JobIntentService that receives token-deleted, token-refreshed and state-updated
 * events as intents. It checks the action and its extras, then passes them to open hooks that do
 * nothing until a subclass overrides them. An unknown action or a missing extra is logged as an
 * error and the work item is dropped. Any exception, including one thrown from a hook, is caught
 * and logged as a warning, so it never ends the job with an error.
 */
package calvizo.pusna.rs

import android.content.Intent

import androidx.core.app.JobIntentService

import calvizo.core.internal.log.SdkLog

@Suppress("unused")
open class PusnaRsObserver : JobIntentService() {

  override fun onHandleWork(intent: Intent) {
    try {
      // A null action is not in the list, so it is rejected here as well.
      if (!ACCEPTABLE_ACTIONS.contains(intent.action)) {
        SdkLog.e("R2PusnaRs", "[observer] unknown action: ${intent.action}")
        return
      }
      SdkLog.d("R2PusnaRs", "[observer] start with action: ${intent.action}")

      when (intent.action) {
        ACTION_DELETED_TOKEN -> {
          val senderId = intent.getStringExtra(PARAM_SENDER_ID)
          if (senderId != null) {
            SdkLog.d("R2PusnaRs", "[observer] deleted token: $senderId")
            onDeletedPushToken(senderId)
          } else {
            SdkLog.e("R2PusnaRs", "[observer] failed: SenderId is null")
          }
        }
        ACTION_REFRESHED_TOKEN -> {
          val senderId = intent.getStringExtra(PARAM_SENDER_ID)
          val pushToken = intent.getStringExtra(PARAM_PUSH_TOKEN)
          // The token is checked before the sender id, so when both are missing only the token
          // error is logged.
          if (pushToken == null) {
            SdkLog.e("R2PusnaRs", "[observer] failed: PushToken is null")
          } else if (senderId == null) {
            SdkLog.e("R2PusnaRs", "[observer] failed: SenderId is null")
          } else {
            SdkLog.d("R2PusnaRs", "[observer] refreshed token: $senderId $pushToken")
            onRefreshedPushToken(senderId, pushToken)
          }
        }
        ACTION_UPDATED_STATE -> {
          // An extra of another type would throw ClassCastException, which is caught below.
          val state = intent.getSerializableExtra(PARAM_PUSNA_STATE) as PusnaRsState?
          if (state != null) {
            SdkLog.d("R2PusnaRs", "[observer] updated state: ${state.name}")
            onUpdatedState(state)
          } else {
            SdkLog.e("R2PusnaRs", "[observer] failed: PusnaRsState is null")
          }
        }
      }
    } catch (e: Exception) {
      SdkLog.w("R2PusnaRs", e)
    }
  }

  protected open fun onDeletedPushToken(senderId: String) {
    /* no op */
  }

  protected open fun onRefreshedPushToken(senderId: String, token: String) {
    /* no op */
  }

  protected open fun onUpdatedState(state: PusnaRsState) {
    /* no op */
  }

  companion object {

    const val ACTION_DELETED_TOKEN = "calvizo.pusna.rs.action.DELETED_TOKEN"
    const val ACTION_REFRESHED_TOKEN = "calvizo.pusna.rs.action.REFRESHED_TOKEN"
    const val ACTION_UPDATED_STATE = "calvizo.pusna.rs.action.UPDATED_STATE"

    /**
     * This is the id to pass to JobIntentService.enqueueWork for this service.
     */
    const val JOB_ID = 2000

    const val PARAM_SENDER_ID = "senderId"
    const val PARAM_PUSH_TOKEN = "pushToken"
    const val PARAM_PUSNA_STATE = "pusnaState"

    /**
     * These are the same three actions the when above handles, so any action that passes this
     * check reaches one of its branches.
     */
    private val ACCEPTABLE_ACTIONS = arrayOf<String>(
        ACTION_REFRESHED_TOKEN, ACTION_DELETED_TOKEN, ACTION_UPDATED_STATE
    )
  }
}
