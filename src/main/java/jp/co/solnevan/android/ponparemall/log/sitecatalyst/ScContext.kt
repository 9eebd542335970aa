/*
 * Holds one tracking call's variables as public fields and turns them into a name-to-value map by
 * reflection. Each field marked @ScParameter whose value is a non-empty String becomes an entry
 * under its own field name, so renaming a field renames the variable that is sent. Boolean event
 * flags live in the nested Events object and are folded into the events string each time
 * parseParams runs. Every construction fills server, prop4, prop24 and prop46; the four-argument
 * constructor also sets the page name, channel, prop3, context and login status.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context
import android.text.format.DateFormat
import jp.co.solnevan.android.ponparemall.annotation.NoProguard
import jp.co.solnevan.android.ponparemall.annotation.ScParameter
import jp.co.solnevan.android.ponparemall.util.AccountUtil
import jp.co.solnevan.android.ponparemall.util.LogUtil
import calvizo.core.util.StringUtil
import java.util.Date

/**
 * コンテキストデータです。各シナリオで必要になる変数をpublic変数として持っています。
 */
@NoProguard
class ScContext(context: Context) {
    class Events {
        @ScParameter
        @JvmField
        var event1: Boolean = false

        @ScParameter
        @JvmField
        var event2: Boolean = false

        @ScParameter
        @JvmField
        var event3: Boolean = false

        @ScParameter
        @JvmField
        var event4: Boolean = false

        @ScParameter
        @JvmField
        var event5: Boolean = false

        @ScParameter
        @JvmField
        var event6: Boolean = false

        @ScParameter
        @JvmField
        var event7: Boolean = false

        @ScParameter
        @JvmField
        var event8: Boolean = false

        @ScParameter
        @JvmField
        var event9: Boolean = false

        @ScParameter
        @JvmField
        var event10: Boolean = false

        @ScParameter
        @JvmField
        var event11: Boolean = false

        @ScParameter
        @JvmField
        var event12: Boolean = false

        @ScParameter
        @JvmField
        var event13: Boolean = false

        @ScParameter
        @JvmField
        var event14: Boolean = false

        @ScParameter
        @JvmField
        var event15: Boolean = false

        @ScParameter
        @JvmField
        var event16: Boolean = false

        @ScParameter
        @JvmField
        var event17: Boolean = false

        @ScParameter
        @JvmField
        var event18: Boolean = false

        @ScParameter
        @JvmField
        var event19: Boolean = false

        @ScParameter
        @JvmField
        var event20: Boolean = false

        @ScParameter
        @JvmField
        var event21: Boolean = false

        @ScParameter
        @JvmField
        var event22: Boolean = false

        @ScParameter
        @JvmField
        var event23: Boolean = false

        @ScParameter
        @JvmField
        var event24: Boolean = false

        @ScParameter
        @JvmField
        var event25: Boolean = false

        @ScParameter
        @JvmField
        var event26: Boolean = false

        @ScParameter
        @JvmField
        var event27: Boolean = false

        @ScParameter
        @JvmField
        var event28: Boolean = false

        @ScParameter
        @JvmField
        var event29: Boolean = false

        @ScParameter
        @JvmField
        var event37: Boolean = false

        @ScParameter
        @JvmField
        var prodView: Boolean = false

        @ScParameter
        @JvmField
        var scAdd: Boolean = false

        @ScParameter
        @JvmField
        var scRemove: Boolean = false

        /**
         * イベント群の変数のうち、trueのものをパラメーターとしてSiteCatalyst送信用に渡します。
         * @return パラメーターのリスト
         */
        fun parseParams(): String {
            val stringList: MutableList<String> = ArrayList()
            // javaClass.fields lists public fields only. @JvmField is what makes these flags
            // public fields; without it, their backing fields would be private and skipped.
            val fields = this.javaClass.fields
            for (field in fields) {
                val fieldName = field.name
                val annotation = field.getAnnotation(ScParameter::class.java)
                if (annotation != null) {
                    try {
                        val fieldValue = field[this]
                        // Only primitive boolean fields count, and
                        // Boolean::class.javaPrimitiveType is the boolean type that non-null
                        // Boolean properties compile to.
                        if (field.type == Boolean::class.javaPrimitiveType) {
                            if (fieldValue as Boolean) {
                                stringList.add(fieldName)
                            }
                        }
                    } catch (e: Exception) {
                        // A failing field read is logged and skipped, so one bad field does not
                        // stop the remaining flags.
                        LogUtil.e(e)
                    }
                }
            }
            // Joins the names of true flags with commas; for example, event1 and scAdd set to true
            // give "event1,scAdd", in the order reflection returns the fields, which the JVM does
            // not guarantee.
            return StringUtil.join(stringList, ",")
        }
    }

    /**
     * Filled from vos by ScBase.getScContext, together with eVar49.
     */
    @ScParameter
    @JvmField
    var campaign //	キャンペーン
            : String? = null

    @ScParameter
    @JvmField
    var channel //	「Native」
            : String? = null

    /**
     * Although annotated, this field never reaches the map, because parseParams keeps only String
     * values. Only the four-argument constructor sets it.
     */
    @ScParameter
    @JvmField
    var context: Context? = null

    @ScParameter
    @JvmField
    var eVar13: String? = null

    @ScParameter
    @JvmField
    var eVar2: String? = null

    @ScParameter
    @JvmField
    var eVar25: String? = null

    @ScParameter
    @JvmField
    var eVar26: String? = null

    @ScParameter
    @JvmField
    var eVar28: String? = null

    @ScParameter
    @JvmField
    var eVar29: String? = null

    @ScParameter
    @JvmField
    var eVar30: String? = null

    @ScParameter
    @JvmField
    var eVar31: String? = null

    @ScParameter
    @JvmField
    var eVar36: String? = null

    @ScParameter
    @JvmField
    var eVar37: String? = null

    @ScParameter
    @JvmField
    var eVar38: String? = null

    @ScParameter
    @JvmField
    var eVar4: String? = null

    @ScParameter
    @JvmField
    var eVar46: String? = null

    @ScParameter
    @JvmField
    var eVar49: String? = null

    /**
     * ScBoot sets eVar59 and eVar60 to the same boot kind string.
     */
    @ScParameter
    @JvmField
    var eVar59: String? = null

    @ScParameter
    @JvmField
    var eVar60: String? = null

    @ScParameter
    @JvmField
    var eVar66: String? = null

    @ScParameter
    @JvmField
    var eVar67: String? = null

    @ScParameter
    @JvmField
    var eVar68: String? = null

    @ScParameter
    @JvmField
    var eVar69: String? = null

    @ScParameter
    @JvmField
    var eVar76: String? = null

    /**
     * Overwritten from eventValues on every parseParams call, so a value assigned directly here is
     * lost.
     */
    @ScParameter
    @JvmField
    var events //	イベント
            : String? = null

    var eventValues: Events

    /**
     * May contain format placeholders that setPageNameVariable fills in.
     */
    @ScParameter
    @JvmField
    var pageName //	ページ名
            : String? = null

    /**
     * Sent under the key "&&products" instead of "products".
     */
    @ScParameter
    @JvmField
    var products //	商品情報
            : String? = null

    @ScParameter
    @JvmField
    var prop10: String? = null

    @ScParameter
    @JvmField
    var prop23: String? = null

    @ScParameter
    @JvmField
    var prop24: String? = null

    @ScParameter
    @JvmField
    var prop25: String? = null

    @ScParameter
    @JvmField
    var prop26: String? = null

    @ScParameter
    @JvmField
    var prop28: String? = null

    @ScParameter
    @JvmField
    var prop29: String? = null

    /**
     * Set from the screenId argument. The empty screen ids that the page classes pass are dropped
     * by parseParams.
     */
    @ScParameter
    @JvmField
    var prop3 //	画面ID
            : String? = null

    @ScParameter
    @JvmField
    var prop30: String? = null

    @ScParameter
    @JvmField
    var prop31: String? = null

    @ScParameter
    @JvmField
    var prop32: String? = null

    @ScParameter
    @JvmField
    var prop36: String? = null

    @ScParameter
    @JvmField
    var prop37: String? = null

    @ScParameter
    @JvmField
    var prop38: String? = null

    @ScParameter
    @JvmField
    var prop4: String? = null

    @ScParameter
    @JvmField
    var prop43: String? = null

    @ScParameter
    @JvmField
    var prop46: String? = null

    @ScParameter
    @JvmField
    var prop52: String? = null

    @ScParameter
    @JvmField
    var prop6 //	ログインステータス
            : String? = null

    @ScParameter
    @JvmField
    var prop60: String? = null

    @ScParameter
    @JvmField
    var prop61: String? = null

    @ScParameter
    @JvmField
    var server: String? = null

    /**
     * パラメータを結合してログ文字列を作成
     * @return ログ文字列
     */
    override fun toString(): String {
        // Rebuilds the map on every call, which also refreshes events. For example, a pageName of
        // "Cart" appends "[pageName]Cart ", and each entry is followed by a trailing space.
        val stringBuilder = StringBuilder()
        for ((key, value) in parseParams()) {
            stringBuilder.append("[").append(key).append("]").append(value).append(" ")
        }

        return stringBuilder.toString()
    }

    /**
     * パラメータを取得します。アノテーションがついているパラメータのみ取得し、Mapとして返します。
     * @return パラメータのMap
     */
    fun parseParams(): Map<String, String> {
        // Refreshes events first so that the current event flags appear in this map.
        events = eventValues.parseParams()
        // LinkedHashMap keeps the entries in the order reflection returns the fields.
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        val fields = this.javaClass.fields
        for (field in fields) {
            var fieldName = field.name
            val annotation = field.getAnnotation(ScParameter::class.java)
            if (annotation != null) {
                try {
                    val fieldValue = field[this]
                    // Non-String values, such as context, become null here and are skipped.
                    val value = if (fieldValue is String) fieldValue else null
                    if ("products" == fieldName) {
                        fieldName = "&&" + fieldName
                    }
                    // Null and empty strings are both left out, so setting a variable to null or
                    // "" removes it from the sent data.
                    if (value != null && value.isNotEmpty()) {
                        paramMap[fieldName] = value
                    }
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
            }
        }
        return paramMap
    }

    /**
     * AbテストパラメータをSiteCatalystへ送る用のメソッドです。
     * @param fieldName フィールド名
     * @param fieldValue 値
     */
    fun setAbTestParams(fieldName: String, fieldValue: String?) {
        // Assigns by exact field name among all public fields, whether or not they are annotated.
        // An unknown name changes nothing, and a failed assignment, such as a String into context,
        // is only logged.
        val fields = this.javaClass.fields
        for (field in fields) {
            try {
                if (field.name == fieldName) {
                    field.isAccessible = true
                    field[this] = fieldValue
                }
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
    }

    /**
     * 画面ごとのページ名変数を代入します。
     * @param args 画面に必要なパラメータを配列にしたもの
     */
    fun setPageNameVariable(vararg args: Any) {
        // The local copy lets the null check hold for the format call.
        val pageName = this.pageName

        // Uses pageName as a String.format pattern; for example, "Search:%s" with "shoes" gives
        // "Search:shoes". A null pageName is left unchanged.
        if (pageName != null) this.pageName = String.format(pageName, *args)
    }

    private fun setCommonData(context: Context) {
        server = "ppm"
        prop4 = "AP:Android"
        prop24 = SiteCatalystUtil.readGenderValue(context)
        // In Android DateFormat, kk is the hour of the day from 1 to 24, so midnight is written as
        // 24.
        val pattern = "yyyy/MM/dd kk:mm:ss"
        prop46 = DateFormat.format(pattern, Date()).toString()
    }

    /**
     * Runs before any secondary constructor body, so eventValues and the common data are already
     * set when the four-argument constructor adds the page data.
     */
    init {
        eventValues = Events()
        setCommonData(context)
    }

    constructor(
        context: Context,
        pageName: String,
        channel: String,
        screenId: String
    ) : this(context) {
        this.pageName = pageName
        this.channel = channel
        prop3 = screenId
        this.context = context
        // prop6 is "1" when AccountUtil reports a logged-in status and "2" otherwise. Contexts
        // built with one argument leave it null.
        prop6 = if (AccountUtil.isStatusLogin(context)) "1" else "2"
    }
}
