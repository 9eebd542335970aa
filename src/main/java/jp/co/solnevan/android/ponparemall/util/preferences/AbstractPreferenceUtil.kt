/*
 * Gives subclasses typed getters and setters that forward to PreferencesUtil using the context
 * passed at construction. Longs and dates are stored as text, and string lists as one joined
 * string, so a key must be read with the same kind of getter that wrote it. Setters given null
 * remove the key instead.
 */
package jp.co.solnevan.android.ponparemall.util.preferences

import android.content.Context

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

abstract class AbstractPreferenceUtil(protected val context: Context) {

    /**
     * Dates are written and parsed with this pattern at whole-second precision, so a round trip
     * through setDate and getDate drops milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")

    private val separatorOfStringList = "\t"

    /* protected method ====================================================================================*/
    protected fun getInt(key : String, defaultValue : Int = 0 ) : Int {
        return PreferencesUtil.load( context, key, defaultValue )
    }

    protected fun setInt(key : String, value : Int) {
        PreferencesUtil.save( context, key, value )
    }

    protected fun getLong(key : String, defaultValue : Long = 0) : Long {
        // Reads the value as a string because setLong stores text; a missing key converts the
        // default's text back, while stored text that is not a number makes toLong throw.
        return PreferencesUtil.load( context, key, defaultValue.toString())?.toLong() ?: defaultValue
    }

    protected fun setLong(key : String, value : Long) {
        PreferencesUtil.save( context, key, value.toString() )
    }

    protected fun getString(key : String, defaultValue : String? = null) : String? {
        return PreferencesUtil.load( context, key, defaultValue )
    }

    protected fun setString(key : String, value : String?) {
        if (value == null) {
            PreferencesUtil.remove( context, key )
        }else {
            PreferencesUtil.save(context, key, value)
        }
    }

    protected fun getStringList(key : String, separator : String = separatorOfStringList) : List<String>? {
        val value = PreferencesUtil.load( context, key, null )
        // Splitting keeps empty pieces: a list saved as empty is stored as an empty string and
        // reads back as one empty element, not an empty list.
        return value?.split(separator)
    }

    protected fun setStringList(key : String, value : List<String>?, separator : String = separatorOfStringList) {
        if (value == null) {
            PreferencesUtil.remove( context, key )
        } else {
            // Joins elements with the separator, so a and b are stored as a, a tab, then b; an
            // element that contains the separator reads back as several elements.
            val builder = StringBuilder()
            value.forEach { str ->
                if (builder.isNotEmpty()) {
                    builder.append(separator)
                }
                builder.append(str)
            }

            PreferencesUtil.save( context, key, builder.toString() )
        }
    }

    protected fun getBoolean(key : String, defaultValue :Boolean = false) : Boolean {
        return PreferencesUtil.load( context, key, defaultValue )
    }

    protected fun setBoolean(key : String, value : Boolean) {
        PreferencesUtil.save( context, key, value )
    }

    protected fun getDate(key : String) : Date? {
        var date : Date? = null
        try{
            val value = PreferencesUtil.load( context, key, null)
            if (value != null) {
                date = dateFormat.parse(value)
            }
        }catch(e : ParseException){
            // 解析系エラーが出た場合はnullを返す
        }
        return date
    }

    protected fun setDate(key : String,value : Date?) {
        if (value != null) {
            PreferencesUtil.save( context, key, dateFormat.format(value) )
        } else {
            PreferencesUtil.remove( context, key )
        }
    }

}
