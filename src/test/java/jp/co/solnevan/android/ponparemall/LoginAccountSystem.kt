package jp.co.solnevan.android.ponparemall

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorDescription
import android.accounts.AuthenticatorException
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.accounts.OperationCanceledException
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager
import org.xmlpull.v1.XmlPullParser

/**
 * The system's part for the login tests. Robolectric's AccountManager keeps accounts but
 * never calls an authenticator; this shadow (use with `@Config(shadows = [LoginAccountSystem::class])`)
 * plays AccountManagerService for addAccount, getAuthToken and updateCredentials: it finds the
 * authenticator service the manifest declares for the account type, binds it and calls its
 * IAccountAuthenticator, and answers the caller as AccountManager does (KEY_INTENT started in the
 * caller's activity, error codes turned into exceptions, callbacks on the main thread).
 */
@Implements(AccountManager::class)
class LoginAccountSystem : ShadowAccountManager() {

    companion object {
        /**
         * What the system does at install: learns the authenticator's account type from the
         * manifest's service meta-data, records the package's signing certificate, and (as the
         * user's grant) gives GET_ACCOUNTS.
         */
        fun install() {
            val app = RuntimeEnvironment.getApplication()
            val info = service().serviceInfo
            val xml = app.resources.getXml(info.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME))
            while (xml.next() != XmlPullParser.START_TAG) Unit
            val type = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType")
            shadowOf(AccountManager.get(app)).addAuthenticator(AuthenticatorDescription(type, app.packageName, 0, 0, 0, 0))
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("30820122300d06092a864886f70d0101"))
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, "android.permission.ACCOUNT_MANAGER")
        }

        private fun service() = RuntimeEnvironment.getApplication().packageManager.queryIntentServices(
            Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(RuntimeEnvironment.getApplication().packageName), PackageManager.GET_META_DATA).single()

        /** Binds the authenticator as the system does. */
        fun bind(): IAccountAuthenticator {
            val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(service().serviceInfo.name) as Class<Service>, intent).create().get()
            return IAccountAuthenticator.Stub.asInterface(service.onBind(intent))
        }
    }

    /** One request: the response the authenticator answers and the future the caller holds. */
    class Task(private val activity: Activity?, private val callback: AccountManagerCallback<Bundle>?) :
        IAccountAuthenticatorResponse.Stub(), AccountManagerFuture<Bundle> {
        @Volatile private var done = false
        private var result: Bundle? = null
        private var error: Exception? = null

        private val main = Handler(Looper.getMainLooper())

        override fun onResult(value: Bundle?) {
            // The binder hands over the bundle as it is at this moment; AccountManager takes it on the main thread.
            val b = value?.let { Bundle(it) }
            main.post { answer(b) }
        }

        private fun answer(b: Bundle?) {
            val intent = b?.getParcelable<Intent>(AccountManager.KEY_INTENT)
            val code = b?.getInt(AccountManager.KEY_ERROR_CODE, -1) ?: -1
            when {
                b == null -> fail(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle")
                code > 0 && intent == null -> fail(code, b.getString(AccountManager.KEY_ERROR_MESSAGE))
                intent != null && activity != null -> activity.startActivity(intent)
                else -> finish(b, null)
            }
        }

        override fun onRequestContinued() = Unit

        override fun onError(code: Int, message: String?) { main.post { fail(code, message) } }

        private fun fail(code: Int, message: String?) = finish(null, when (code) {
            AccountManager.ERROR_CODE_CANCELED -> OperationCanceledException(message)
            AccountManager.ERROR_CODE_NETWORK_ERROR -> IOException(message)
            AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION -> UnsupportedOperationException(message)
            AccountManager.ERROR_CODE_BAD_ARGUMENTS -> IllegalArgumentException(message)
            else -> AuthenticatorException(message)
        })

        private fun finish(b: Bundle?, e: Exception?) {
            if (done) return
            result = b; error = e; done = true
            callback?.let { main.post { it.run(this) } }
        }

        override fun getResult(): Bundle {
            TestServers.waitUntil("the authenticator's answer") { done }
            error?.let { throw it }
            return result!!
        }
        override fun getResult(timeout: Long, unit: TimeUnit) = getResult()
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = done
    }

    /** The system calls the authenticator on one of the app's binder threads, not on its main thread. */
    private fun start(activity: Activity?, callback: AccountManagerCallback<Bundle>?, call: IAccountAuthenticator.(Task) -> Unit): Task =
        Task(activity, callback).also { task -> bind().let { a -> Thread { a.call(task) }.start() } }

    /** AccountManager adds the caller's package to the options, AccountManagerService its uid and pid. */
    private fun withCaller(options: Bundle?) = Bundle(options ?: Bundle()).apply {
        putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, RuntimeEnvironment.getApplication().packageName)
        putInt(AccountManager.KEY_CALLER_UID, android.os.Process.myUid())
        putInt(AccountManager.KEY_CALLER_PID, android.os.Process.myPid())
    }

    @Implementation
    override fun addAccount(accountType: String, authTokenType: String?, requiredFeatures: Array<String>?, addAccountOptions: Bundle?,
                            activity: Activity?, callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
        start(activity, callback) { addAccount(it, accountType, authTokenType, requiredFeatures, withCaller(addAccountOptions)) }

    @Implementation
    override fun getAuthToken(account: Account, authTokenType: String, options: Bundle?, activity: Activity?,
                              callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
        start(activity, callback) { getAuthToken(it, account, authTokenType, withCaller(options)) }

    @Implementation
    override fun getAuthToken(account: Account, authTokenType: String, options: Bundle?, notifyAuthFailure: Boolean,
                              callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
        start(null, callback) { getAuthToken(it, account, authTokenType, withCaller(options)) }

    private val visibility = mutableMapOf<Pair<Account, String>, Int>()

    /** AccountManagerService keeps a visibility per account and package (Robolectric has none). */
    @Implementation
    fun setAccountVisibility(account: Account, packageName: String, value: Int): Boolean =
        (account in getAccounts()).also { if (it) visibility[account to packageName] = value }

    @Implementation
    fun updateCredentials(account: Account, authTokenType: String?, options: Bundle?, activity: Activity?,
                          callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
        start(activity, callback) { updateCredentials(it, account, authTokenType, options) }
}
