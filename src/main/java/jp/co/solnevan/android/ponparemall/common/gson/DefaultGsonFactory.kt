package jp.co.solnevan.android.ponparemall.common.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The app's standard Gson. Dates are written and read in the app's timestamp format, so a Date
 * stored as JSON reads back the same whatever the device locale.
 */
class DefaultGsonFactory : GsonFactory {
    override fun create(): Gson {
        return GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .create()
    }

    companion object {
        private const val DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"
    }
}
