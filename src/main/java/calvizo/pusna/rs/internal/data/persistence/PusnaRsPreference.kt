/*
 * Stores the SDK's persistent state in two SharedPreferences files. "main" holds app info, launch
 * counters, send state and cached JSON. "pusna_rs_registration_id" holds push tokens keyed by
 * sender id, plus the sender id lists and a second copy of the SDK version. Every setter writes
 * synchronously with commit and returns its success flag, except putPusnaPushToken. Upgrade
 * housekeeping deletes an obsolete preference file and moves a token stored under the fixed
 * "push_token" key to a key equal to the first sender id. The Pusna token accessors use the stored
 * Pusna sender id as their key, so that id must be saved first or they return null or write
 * nothing.
 */
package calvizo.pusna.rs.internal.data.persistence

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import java.io.File

import calvizo.core.internal.log.SdkLog
import calvizo.core.internal.util.IdUtil
import calvizo.pusna.rs.PusnaRsState
import calvizo.pusna.rs.internal.ext.splitToList

@Suppress("unused")
internal object PusnaRsPreference {
    // アプリアップデートで不要となった Preference ファイルを削除
    fun removeObsoletePreferences(context: Context) {
        // obsolete な Preference ファイル名を列挙
        val obsoletePrefNames = arrayOf<String>(
            "pusna_rs_app_info"
        )

        // On API 24 (N) and later the platform call removes the file. Older devices fall through
        // to clearing the preferences and deleting the XML by hand.
        for (prefName in obsoletePrefNames) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(prefName)
            } else {
                try {
                    // The path is built as the parent of filesDir plus shared_prefs/<name>.xml,
                    // the default location of SharedPreferences files.
                    val file = File(context.filesDir.parent +
                            "/shared_prefs/" +
                            prefName + ".xml")
                    if (file.exists()) {
                        // 中身を削除してからファイルを消す
                        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                            .edit()
                            .clear()
                            .commit()
                        // A successful delete is logged; a failed delete is silent and leaves the
                        // emptied file in place.
                        if (file.delete()) {
                            SdkLog.d("R2PusnaRs", "[pref] $prefName deleted.")
                        }
                    }
                } catch (e: Exception) {
                    // Because the catch sits inside the loop, a failure on one name is logged and
                    // the next name is still processed.
                    SdkLog.w("R2PusnaRs", e)
                }
            }
        }
    }

    // push token の移行
    // push token を pusna sender id をキーに移行する
    fun migrationTokenPreference(context: Context) {
        // The stored list may be null or empty; in either case firstOrNull yields null and the
        // migration stops below.
        val allSenderId = getAllSenderId(context)
        // 最初の id が pusna sender id
        val pusnaSenderId = allSenderId.splitToList().firstOrNull()

        val token = TokenPreference.get(context).getString("push_token", null)

        // After a successful migration "push_token" is removed, so later calls return here and
        // calling this on every start does no further work.
        if (pusnaSenderId.isNullOrEmpty() || token.isNullOrEmpty()) {
            return
        }

        // 移行を実施
        putPushToken(context, pusnaSenderId, token)
        // 移行が済んだ push token 情報を削除
        TokenPreference.get(context).edit().remove("push_token").commit()
        // Logged only after the token is copied under the sender id key and the old key is
        // removed.
        SdkLog.d("R2PusnaRs", "[pref] migrated token preference.")
    }

    fun recordSdkVersion(context: Context) {
        // The same version literal is written to both files, so both getters report the version
        // that last ran.
        putSdkVersionOnTokenPreference(context, "2.3.1")
        putSdkVersionOnSdkPreference(context, "2.3.1")
    }

    // 最後にSDK が保存した状態のバージョン (token preference)
    fun getSdkVersionOnTokenPreference(context: Context): String? =
        TokenPreference.get(context).getString(TokenPreference.Key.PUSNA_SDK_VERSION, null)
    /**
     * Writes the token file's version key, which is separate from the copy in "main".
     */
    fun putSdkVersionOnTokenPreference(context: Context, version: String): Boolean =
        TokenPreference.get(context).edit()
            .putString(TokenPreference.Key.PUSNA_SDK_VERSION, version)
            .commit()
    // Push Token
    fun getPusnaPushToken(context: Context): String? =
        getPusnaSenderId(context).let {
            // The sender id itself is the lookup key. For example, if the stored sender id is
            // "123", the token is read from key "123"; if no id is stored, the result is null.
            if (it.isNullOrEmpty()) {
                null
            } else {
                TokenPreference.get(context).getString(it, null)
            }
        }
    /**
     * If no Pusna sender id is stored, nothing is written. The return type is Unit, so the commit
     * result is discarded.
     */
    fun putPusnaPushToken(context: Context, token: String): Unit =
        getPusnaSenderId(context).let {
            if (!it.isNullOrEmpty()) {
                TokenPreference.get(context).edit().putString(it, token).commit()
            }
        }

    // Push Token (任意の sender id のpush token を管理)
    fun getPushToken(context: Context, senderId: String): String? =
        TokenPreference.get(context).getString(senderId, null)
    /**
     * Works for any sender id, with no check against the stored Pusna sender id.
     */
    fun putPushToken(context: Context, senderId: String, token: String): Boolean =
        TokenPreference.get(context).edit().putString(senderId, token).commit()
    /**
     * Removes only the token under this sender id; the sender id lists are left unchanged.
     */
    fun removePushToken(context: Context, senderId: String): Boolean =
        TokenPreference.get(context).edit().remove(senderId).commit()
    // Pusna Sender Id
    fun getPusnaSenderId(context: Context): String? =
        TokenPreference.get(context).getString(TokenPreference.Key.PUSNA_SENDER_ID, null)
    /**
     * Changing this id redirects getPusnaPushToken and putPusnaPushToken to a different key; the
     * token stored under the old id is not moved.
     */
    fun putPusnaSenderId(context: Context, senderId: String): Boolean =
        TokenPreference.get(context).edit()
            .putString(TokenPreference.Key.PUSNA_SENDER_ID, senderId)
            .commit()
    // All Sender Id
    fun getAllSenderId(context: Context): String? =
        TokenPreference.get(context).getString(TokenPreference.Key.ALL_SENDER_ID, null)
    /**
     * The whole list is stored as one string. migrationTokenPreference parses it with splitToList
     * and treats the first element as the Pusna sender id.
     */
    fun putAllSenderId(context: Context, idList: String): Boolean =
        TokenPreference.get(context).edit()
            .putString(TokenPreference.Key.ALL_SENDER_ID, idList)
            .commit()

    // 最後にSDK が保存した状態のバージョン (sdk preference)
    fun getSdkVersionOnSdkPreference(context: Context): String? =
        SdkPreference.get(context).getString(SdkPreference.Key.PUSNA_SDK_VERSION, null)
    fun putSdkVersionOnSdkPreference(context: Context, version: String): Boolean =
        SdkPreference.get(context).edit()
            .putString(SdkPreference.Key.PUSNA_SDK_VERSION, version)
            .commit()

    // Cached action
    fun getAction(context: Context): String? =
        SdkPreference.get(context).getString(SdkPreference.Key.ACTION, null)
    fun putAction(context: Context, action: String): Boolean =
        SdkPreference.get(context).edit().putString(SdkPreference.Key.ACTION, action).commit()

    // アプリ情報
    // APPID
    fun getAppId(context: Context): String? =
        SdkPreference.get(context).getString(SdkPreference.Key.APP_ID, context.packageName)
    /**
     * When nothing is stored, the getter above falls back to the package name, not null.
     */
    fun putAppId(context: Context, id: String): Boolean =
        SdkPreference.get(context).edit()
            .putString(SdkPreference.Key.APP_ID, id)
            .commit()

    // デバイスごと固有のID (UUID)
    fun getDeviceId(context: Context): String =
        SdkPreference.get(context).getString(SdkPreference.Key.DEVICE_ID, IdUtil.getUuid(context)) as String
    /**
     * When unset, the getter above returns IdUtil.getUuid(context) without saving it, so the value
     * is persisted only when this setter is called.
     */
    fun putDeviceId(context: Context, id: String): Boolean =
        SdkPreference.get(context).edit()
            .putString(SdkPreference.Key.DEVICE_ID, id)
            .commit()

    // アプリバージョン
    fun getAppVersion(context: Context): Int =
        SdkPreference.get(context).getInt(SdkPreference.Key.APP_VERSION, Int.MIN_VALUE)
    /**
     * When no version has been recorded, the getter returns Int.MIN_VALUE rather than 0, so
     * callers can tell an unset value from a stored one.
     */
    fun putAppVersion(context: Context, version: Int): Boolean =
        SdkPreference.get(context).edit()
            .putInt(SdkPreference.Key.APP_VERSION, version)
            .commit()

    // アプリ起動回数(トータル)
    fun getTotalLaunchCount(context: Context): Int =
        SdkPreference.get(context).getInt(SdkPreference.Key.TOTAL_LAUNCH_COUNT, 0)
    /**
     * Both launch counters default to 0 and are only stored here; nothing in this object
     * increments them.
     */
    fun putTotalLaunchCount(context: Context, count: Int): Boolean =
        SdkPreference.get(context).edit()
            .putInt(SdkPreference.Key.TOTAL_LAUNCH_COUNT, count)
            .commit()

    // アプリ起動回数(毎起動ごとのカウント)
    fun getCurrentLaunchCount(context: Context): Int =
        SdkPreference.get(context).getInt(SdkPreference.Key.CURRENT_LAUNCH_COUNT, 0)
    fun putCurrentLaunchCount(context: Context, count: Int): Boolean =
        SdkPreference.get(context).edit()
            .putInt(SdkPreference.Key.CURRENT_LAUNCH_COUNT, count)
            .commit()

    // 最終起動時刻
    fun getLastLaunchAt(context: Context): Long =
        SdkPreference.get(context).getLong(SdkPreference.Key.LAST_LAUNCH_AT, 0)
    /**
     * Both launch timestamps default to 0 when never written.
     */
    fun putLastLaunchAt(context: Context, time: Long): Boolean =
        SdkPreference.get(context).edit().putLong(SdkPreference.Key.LAST_LAUNCH_AT, time).commit()

    // 最終プッシュ起動時刻
    fun getLastPushLaunchAt(context: Context): Long =
        SdkPreference.get(context).getLong(SdkPreference.Key.LAST_PUSH_LAUNCH_AT, 0)
    fun putLastPushLaunchAt(context: Context, time: Long): Boolean =
        SdkPreference.get(context).edit()
            .putLong(SdkPreference.Key.LAST_PUSH_LAUNCH_AT, time).commit()

    // 送信ステート
    fun getSendStatus(context: Context): Int =
        SdkPreference.get(context).getInt(SdkPreference.Key.SEND_STATUS, 0)
    /**
     * The send status is a plain Int with default 0; its meaning lives with the callers.
     */
    fun putSendStatus(context: Context, status: Int): Boolean =
        SdkPreference.get(context).edit().putInt(SdkPreference.Key.SEND_STATUS, status).commit()

    // 古いtoken登録ステート
    fun getOldState(context: Context): Int =
        SdkPreference.get(context).getInt(SdkPreference.Key.STATE, 0)
    /**
     * The old state is kept under "state", separate from the enum-based NEW_STATE key.
     */
    fun putOldState(context: Context, state: Int): Boolean =
        SdkPreference.get(context).edit().putInt(SdkPreference.Key.STATE, state).commit()

    // ステート
    fun getNewState(context: Context): PusnaRsState =
        SdkPreference.get(context).getString(
                SdkPreference.Key.NEW_STATE,
                PusnaRsState.NONE.name
            ).let {
                // The default is NONE's name, so a missing key yields NONE. A stored name that
                // matches no PusnaRsState constant makes valueOf throw IllegalArgumentException.
                PusnaRsState.valueOf(it as String)
            }
    /**
     * The enum constant's name is what gets stored, so renaming a PusnaRsState constant makes
     * previously saved values unreadable.
     */
    fun putNewState(context: Context, state: PusnaRsState): Boolean =
        SdkPreference.get(context).edit().putString(
            SdkPreference.Key.NEW_STATE,
            state.name
        ).commit()

    // プッシュ有効設定
    fun getPushEnabled(context: Context): Boolean =
        SdkPreference.get(context).getBoolean(SdkPreference.Key.PUSH_ENABLED, true)
    /**
     * Push is treated as enabled until false is explicitly stored.
     */
    fun putPushEnabled(context: Context, enabled: Boolean): Boolean =
        SdkPreference.get(context).edit()
            .putBoolean(SdkPreference.Key.PUSH_ENABLED, enabled)
            .commit()

    // アプリ情報
    fun getAppInfoJson(context: Context): String? =
        SdkPreference.get(context).getString(SdkPreference.Key.APP_INFO_JSON, null)
    /**
     * Passing null for json removes the key, after which the getter returns null again.
     */
    fun putAppInfoJson(context: Context, json: String?): Boolean =
        SdkPreference.get(context).edit().putString(SdkPreference.Key.APP_INFO_JSON, json).commit()

    // アプリ情報 (送信用)
    fun getAppInfoJsonForSend(context: Context): String? =
        SdkPreference.get(context).getString(SdkPreference.Key.APP_INFO_JSON_FOR_SEND, null)
    /**
     * The copy kept for sending is independent of APP_INFO_JSON; null likewise removes it.
     */
    fun putAppInfoJsonForSend(context: Context, json: String?): Boolean =
        SdkPreference.get(context).edit()
            .putString(SdkPreference.Key.APP_INFO_JSON_FOR_SEND, json).commit()

    // LastLaunchAt 更新フラグ
    fun getNeedRefreshLastLaunchAt(context: Context): Boolean =
        SdkPreference.get(context).getBoolean(SdkPreference.Key.NEED_REFRESH_LAUNCH_AT, false)
    /**
     * The flag reads false until it is set.
     */
    fun putNeedRefreshLastLaunchAt(context: Context, needRefresh: Boolean): Boolean =
        SdkPreference.get(context)
            .edit().putBoolean(SdkPreference.Key.NEED_REFRESH_LAUNCH_AT, needRefresh).commit()

    /**
     * Backs the "main" file. Its keys are separate from the token file, so PUSNA_SDK_VERSION can
     * appear in both without conflict.
     */
    private object SdkPreference {
        object Key {
            const val PUSNA_SDK_VERSION = "pusna_sdk_version"
            const val ACTION = "action"

            const val APP_ID = "app_id"
            const val DEVICE_ID = "device_id"
            const val APP_VERSION = "app_version"

            const val TOTAL_LAUNCH_COUNT = "total_launch_count"
            const val CURRENT_LAUNCH_COUNT = "current_launch_count"
            const val LAST_LAUNCH_AT = "last_launch_at"
            const val LAST_PUSH_LAUNCH_AT = "last_push_launch_at"

            const val SEND_STATUS = "send_status"
            const val STATE = "state"
            const val NEW_STATE = "new_state"
            const val PUSH_ENABLED = "push_enabled"

            const val APP_INFO_JSON = "app_info_json"
            const val APP_INFO_JSON_FOR_SEND = "app_info_json_for_send"

            const val NEED_REFRESH_LAUNCH_AT = "need_refresh_launch_at"
        }
        // The instance is cached for the life of the process once the first call creates it; later
        // calls ignore their context argument.
        private var preferences: SharedPreferences? = null
        fun get(context: Context): SharedPreferences {
            if (preferences == null) {
                preferences = context.getSharedPreferences(
                    "main",
                    Context.MODE_PRIVATE
                )
            }
            return preferences as SharedPreferences
        }
    }

    /**
     * Backs the file shared with push tokens. The fixed keys below live in the same key space as
     * the sender ids used as token keys.
     */
    private object TokenPreference {
        object Key {
            const val PUSNA_SDK_VERSION = "pusna_sdk_version"

            // pusna sender id を格納する
            const val PUSNA_SENDER_ID = "pusna_sender_id"
            // pusna sender id + その他 sender id
            const val ALL_SENDER_ID = "all_sender_id"
        }
        /**
         * Cached the same way as SdkPreference, so the context passed to the first call decides
         * the instance.
         */
        private var preferences: SharedPreferences? = null
        fun get(context: Context): SharedPreferences {
            if (preferences == null) {
                preferences = context.getSharedPreferences(
                    // push token と共用
                    "pusna_rs_registration_id",
                    Context.MODE_PRIVATE
                )
            }
            return preferences as SharedPreferences
        }
    }
}
