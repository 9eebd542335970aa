/*
 * PusnaRsManager is the public entry point that ties together stored preferences, a Repository for
 * server work, Util environment checks and a state controller. getInstance builds a new manager on
 * every call, but the initialized flag is shared by all of them. Because of that flag, the first
 * init() in a process does the full setup and later calls only retry a failed register or
 * unregister. The setters chain, writing to a lazily loaded AppInfo and usually to preferences as
 * well. Each operation that can fail logs the exception as a warning instead of throwing.
 */
package calvizo.pusna.rs

import android.app.Application
import android.content.Context

import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.Util
import calvizo.pusna.rs.internal.data.Repository
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

class PusnaRsManager private constructor(private val context: Context) {

  private val repository = Repository(context)
  private val util = Util(context)
  private val stateController = PusnaRsStateController(context)

  /**
   * Loaded on first use by getAppInfo. The value belongs to one instance, so two managers each
   * keep their own copy.
   */
  private var appInfo: AppInfo? = null

  init {
    // Runs on every construction, and each getInstance call performs a construction.
    SdkConfig.configure(context)
  }

  // Common

  fun isRegistered(): Boolean {
    return stateController.isRegistered
  }

  fun getRegistrationId(): String? {
    return PusnaRsPreference.getPusnaPushToken(context)
  }

  val appId: String
    get() = PusnaRsPreference.getAppId(context) as String

  fun getDeviceId(): String {
    return PusnaRsPreference.getDeviceId(context)
  }

  fun isNotificationEnabled(): Boolean {
    return PusnaRsPreference.getPushEnabled(context)
  }

  @Synchronized
  fun init() {
    // If either check throws, the rest of init is skipped and only a warning is logged.
    try {
      util.checkSdkVersion()
      util.checkPlayService()

      // Preference cleanup and migration run on every init call, not only the first one.
      PusnaRsPreference.removeObsoletePreferences(context)
      PusnaRsPreference.migrationTokenPreference(context)
      PusnaRsPreference.recordSdkVersion(context)

      stateController.init()
      refreshPushTokenIfNeeded()

      // initialized lives in the companion object, so it outlasts any single manager instance.
      if (initialized) {
        retryIfOccurredError()
      } else {
        registerCallbacks()

        repository.init(getAppInfo())
        // The flag is set only after repository.init returns. If that call throws, the next init()
        // repeats the full setup, including registerCallbacks.
        initialized = true
      }
    } catch (e: Exception) {
      SdkLog.w("R2PusnaRs", e)
    }
  }

  @Deprecated("FCMではアプリから通知を利用することを登録する必要は無くなったため、登録する/しないのフラグは不要になりました。引数無しの機能がありますので、そちらをお使いください。",
      ReplaceWith("init()"))
  /**
   * needRegister is ignored.
   */
  fun init(needRegister: Boolean) {
    init()
  }

  fun register() {
    try {
      util.checkSdkVersion()
      util.checkPlayService()

      // register checks Play services, while unregister and send check only the SDK version.
      repository.register(getAppInfo())
    } catch (e: Exception) {
      SdkLog.w("R2PusnaRs", e)
    }
  }

  @Deprecated("FCMではアプリから通知を利用することを登録する必要は無くなったため、強制的に登録する/しないのフラグは不要になりました。引数無しの機能がありますので、そちらをお使いください。",
      ReplaceWith("register()"))
  fun register(forceRegister: Boolean) {
    register()
  }

  fun registerIfNeeded() {
    if (initialized) {
      retryIfOccurredError()
    }
  }

  fun unregister() {
    try {
      util.checkSdkVersion()

      repository.unregister()
    } catch (e: Exception) {
      SdkLog.w("R2PusnaRs", e)
    }
  }

  fun send() {
    try {
      util.checkSdkVersion()

      repository.send(getAppInfo())
    } catch (e: Exception) {
      SdkLog.w("R2PusnaRs", e)
    }
  }

  fun getRegistrationId(senderId: String): String? {
    // The token for the SdkConfig pusna sender is stored separately from the tokens of other
    // sender ids.
    return if (SdkConfig.SenderId.pusna == senderId) {
      PusnaRsPreference.getPusnaPushToken(context)
    } else {
      PusnaRsPreference.getPushToken(context, senderId)
    }
  }

  // API

  fun setAppId(appId: String): PusnaRsManager {
    // An empty id is ignored and the previous value stays in place.
    if (appId.isNotEmpty()) {
      getAppInfo().appId = appId
      PusnaRsPreference.putAppId(context, appId)
    }
    return this
  }

  fun setDeviceId(deviceId: String): PusnaRsManager {
    if (deviceId.isNotEmpty()) {
      getAppInfo().deviceId = deviceId
      PusnaRsPreference.putDeviceId(context, deviceId)
    }
    return this
  }

  fun setLastPushLaunchAt(lastPushLaunchAt: Long): PusnaRsManager {
    // Zero and negative values are ignored. When diagnostics is null, only the preference is
    // written.
    if (0 < lastPushLaunchAt) {
      getAppInfo().diagnostics?.lastPushLaunchAt = lastPushLaunchAt
      PusnaRsPreference.putLastPushLaunchAt(context, lastPushLaunchAt)
    }
    return this
  }

  fun setNotificationEnabled(enabled: Boolean): PusnaRsManager {
    PusnaRsPreference.putPushEnabled(context, enabled)
    return this
  }

  fun put(key: String, value: String): PusnaRsManager {
    // The put and remove methods change only the cached AppInfo. They write no preference here.
    getAppInfo().appendApp(key, value)
    return this
  }

  fun put(key: String, value: Int): PusnaRsManager {
    getAppInfo().appendApp(key, value)
    return this
  }

  fun put(key: String, value: Long): PusnaRsManager {
    getAppInfo().appendApp(key, value)
    return this
  }

  fun remove(key: String): PusnaRsManager {
    getAppInfo().removeApp(key)
    return this
  }

  // Private

  private fun getAppInfo(): AppInfo {
    if (this.appInfo == null) {
      this.appInfo = AppInfo.Factory.restoreOrCreate(context)
    }
    return this.appInfo as AppInfo
  }

  private fun registerCallbacks() {
    // getInstance passes applicationContext, so this check normally holds.
    if (context is Application) {
      context.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }
  }

  private fun retryIfOccurredError() {
    when (stateController.state()) {
      // A missing or empty token is refreshed first so that the retried register has a token to
      // send.
      PusnaRsState.ERROR_REGISTER -> {
        val pusnaPushToken = PusnaRsPreference.getPusnaPushToken(context)
        if (pusnaPushToken.isNullOrEmpty()) {
          repository.refreshToken()
        }
        register()
      }
      PusnaRsState.ERROR_UNREGISTER -> unregister()
      else -> {
      }
    }
  }

  private fun refreshPushTokenIfNeeded() {
    val changedAllSenderId = util.changedAllSenderId()
    val noneState = PusnaRsState.NONE

    // The refresh happens only when every sender id has changed and the state is something other
    // than NONE.
    if (changedAllSenderId && noneState != stateController.state()) {
      repository.refreshToken()
    }
  }

  companion object {

    @Volatile
    private var initialized = false

    @JvmStatic
    fun getInstance(context: Context): PusnaRsManager {
      // No caching: every call returns a fresh manager.
      return PusnaRsManager(context.applicationContext)
    }
  }

  @Suppress("UNUSED_PARAMETER")
  @Deprecated("FCMベースに変わったことにより外部からトークン（旧RegistrationID）を指定することは出来なくなりました。FCM-SDKで発行されるInstanceIDが自動でPusna-RSサーバーに登録されます。",
      ReplaceWith(""))
  /**
   * Accepts the argument and does nothing else; it is kept only so existing callers still compile.
   */
  fun setRegistrationId(registrationId: String): PusnaRsManager {
    return this
  }
}
