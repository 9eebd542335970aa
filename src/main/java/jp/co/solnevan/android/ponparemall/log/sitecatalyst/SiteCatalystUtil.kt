/*
 * Wraps the Adobe Mobile SDK for the app's analytics. init hands the SDK the Application,
 * registers its extensions, gives Analytics a visitor id kept in SharedPreferences when it has
 * none, and starts the core with an environment id from resources. Screen classes build an
 * ScContext and pass it to trackState or trackAction, which flatten it with parseParams and
 * forward it to MobileCore. The overloads taking an AbIdentifier list first let AbTestUtils work
 * on the context. readGenderValue maps the account's gender code to the reported value.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.adobe.marketing.mobile.AdobeCallback
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.InvalidInitException
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile

import java.util.ArrayList

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.ds.entity.AbIdentifier
import jp.co.solnevan.android.ponparemall.util.AbTestUtils
import jp.co.solnevan.android.ponparemall.util.AccountUtil

import calvizo.core.internal.util.IdUtil

/**
 * Adobe計測ツールSiteCatalystを扱うシングルトンクラス
 */
object SiteCatalystUtil{

    /**
     * Name of the app-private SharedPreferences file that holds the generated visitor id under
     * KEY_VISITOR_ID.
     */
    private const val PREFS_NAME = "SiteCatalyst"
    private const val KEY_VISITOR_ID = "visitor_id"
    /**
     * Values readGenderValue returns for gender codes 1 and 2; any other code maps to
     * VALUE_GENDER_UNKNOWN.
     */
    const val VALUE_GENDER_MALE = "M"
    const val VALUE_GENDER_FEMALE = "F"
    private const val VALUE_GENDER_UNKNOWN = "unknown"


    /**
     * 画面表示
     * @param scContext
     */
    fun trackState(scContext : ScContext?) {
        // Nothing is sent if scContext or its pageName is null; past this check both are
        // smart-cast to non-null.
        if(scContext?.pageName == null){
            return
        }

        //common
        scContext.eVar2 = "D=c3"
        // "D=c3" and "D=c4" are Adobe dynamic variables that copy prop3 and prop4 into eVar2 and
        // eVar4; both are overwritten on every call.
        scContext.eVar4 = "D=c4"

        val screenName = scContext.pageName
        // parseParams runs after the eVars are set, so they are in the map sent with the state.
        val params = scContext.parseParams()
        MobileCore.trackState(screenName, params)
    }

    /**
     * アクションを送信する
     * トラッキングコール送信
     * @param action
     * @param scContext
     */
    fun trackAction(action: String?, scContext: ScContext) {
        // A null or empty action sends nothing; length <= 0 can only match the empty string.
        if(action == null || action.length <= 0 ) {
            return
        }

        val actionName = action
        val params = scContext.parseParams()
        MobileCore.trackAction(actionName, params)
    }

    /**
     * 画面表示
     * @param context
     * *
     * @param scContext
     * *
     * @param abList
     */
    fun trackState(context: Context, scContext: ScContext?, abList : ArrayList<AbIdentifier>) {
        // Unlike the one-argument overload, this one does not set eVar2 or eVar4.
        if (scContext?.pageName == null) {
            return
        }

        //common
        AbTestUtils.trackState(context, abList, scContext)

        val screenName = scContext.pageName
        // AbTestUtils has already run, so anything it writes into scContext is included in these
        // params.
        val params = scContext.parseParams()
        MobileCore.trackState(screenName, params)
    }

    /**
     * アクションを送信する
     * @param context
     * @param action
     * @param scContext
     * @param abList
     */
    fun trackAction(context: Context, action: String, scContext: ScContext, abList: ArrayList<AbIdentifier>) {
        //common
        AbTestUtils.trackAction(context, abList, action, scContext)

        // There is no empty-action check here, unlike the other trackAction overload.
        val params = scContext.parseParams()
        MobileCore.trackAction(action, params)
    }

    /**
     * visitorIdを取得する
     * @param context
     * *
     * @return
     */
    fun getVisitorId(context: Context): String {
        //prefsから呼び出し
        var visitorId = getPrefs(context)
                .getString(KEY_VISITOR_ID, null)
        //保存されていないなら
        if (visitorId == null) {
            //新規生成
            val uuid = IdUtil.getUuid(context)!!
            //「-」を削除
            visitorId = uuid.replace("-".toRegex(), "")
            //保存
            getPrefs(context).edit()
                    .putString(KEY_VISITOR_ID, visitorId)
                    .apply()
        }
        // The id comes from prefs when stored; otherwise the UUID from IdUtil is stripped of
        // hyphens, so "ab-cd-ef" becomes "abcdef", and then saved, so later calls return the same
        // id. The !! throws if IdUtil returns null.
        return visitorId
    }

    /**
     * 初期化
     * @param context
     */
    fun init(context: Application?) {
        // setApplication is called before any extension registers or the core starts.
        MobileCore.setApplication(context)
        try {
            Analytics.registerExtension()
            // The callback sets an id only when Analytics reports none (null or empty), using
            // getVisitorId with the application context; with a null context nothing is set.
            Analytics.getVisitorIdentifier(AdobeCallback<String>{
                visitorId ->
                if(visitorId == null || visitorId.length <= 0){
                        if(context != null){
                            Analytics.setVisitorIdentifier(getVisitorId(context.applicationContext))
                        }
                }
            })
            UserProfile.registerExtension()
            Identity.registerExtension()
            Lifecycle.registerExtension()
            Signal.registerExtension()

            /**
             * setup Adobe's environment id
             */
            val environmentArray = context?.resources?.getStringArray(R.array.sitecatalyst_environment_id)
            // then returns null for a false receiver, so the elvis yields 0: false.then(1) -> null
            // -> 0, and the first entry of the array is used.
            val index = false.then(1)?:0

            // This is null when context or its resources are null; an empty array throws
            // ArrayIndexOutOfBoundsException here.
            val environmentId = environmentArray?.get(index)
            // The core starts only when an id was found, and configureWithAppID runs inside the
            // start callback.
            environmentId?.let { id ->
                MobileCore.start(
                        AdobeCallback<Any>{
                            //The Adobe Experience Platform Launch configuration file
                            MobileCore.configureWithAppID(id)
                        }
                )
            }
        }catch (e : InvalidInitException){
            // Only InvalidInitException is caught; it is logged when it has a message and then
            // rethrown, so the caller still sees the failure.
            e.message?.let {
                Log.e("SiteCatalystUtil", it)
            }
            throw e
        }
    }

    /**
     * Cookie保存用Prefsを呼び出し
     * @param context
     * *
     * @return
     */
    private fun getPrefs(context: Context): SharedPreferences {
        // MODE_PRIVATE limits the file to this app; the same file is used for both the read and
        // the write in getVisitorId.
        return context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE)
    }

    /**
     * 性別を取得し、SiteCatalystとの共通の値に変換
     * @param context
     * *
     * @return
     */
    fun readGenderValue(context: Context): String? {
        // Code 1 gives "M", 2 gives "F", and any other value gives "unknown", so the result is
        // never null despite the String? type.
        val gender = AccountUtil.readGenderValue(context)

        val value: String

        when (gender) {
            1 -> value = VALUE_GENDER_MALE
            2 -> value = VALUE_GENDER_FEMALE
            else -> value = VALUE_GENDER_UNKNOWN
        }

        return value
    }

    /**
     * 真のときだけ値を返し、偽ならnullを返す
     */
    fun <T> Boolean.then(other: T): T? {
        // For example, true.then(1) is 1 and false.then(1) is null, which pairs with ?: to pick a
        // fallback.
        return if (!this) null else other
    }
}
