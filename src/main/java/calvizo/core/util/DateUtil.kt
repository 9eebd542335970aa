package calvizo.core.util

import java.util.Calendar
import java.util.Date

object DateUtil {

    /**
     * Returns a new Date at 00:00:00.000 of the same day, in the default time zone.
     */
    @JvmStatic
    fun truncateTime(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }
}
