/*
 * Writes one throwable to a crash report file as key:value lines followed by the stack trace, and
 * parses such a file back into a string map. write produces the layout parseToMap expects: the
 * properties first, then a stackTrace line naming the exception class, then the printed trace.
 */
package calvizo.sds.internal.data.persistence

import java.io.File
import calvizo.sds.internal.SdkConfig

internal class ReportFile(private val file: File) {

    /**
     * Any exception while writing is caught and printed, so a failed write leaves either no file
     * or a partial one, and an existing file is overwritten rather than appended to.
     */
    fun write(t: Throwable, caught: Boolean) {
        try {
            file.parentFile?.mkdirs()
            file.printWriter(Charsets.UTF_8).use {
                val versionName = SdkConfig.App.version
                if (null != versionName) it.println("versionName:$versionName")
                val versionCode = SdkConfig.App.versionCode
                if (null != versionCode) it.println("versionCode:$versionCode")
                it.println("deviceName:${SdkConfig.Device.name}")
                it.println("modelName:${SdkConfig.Device.model}")
                it.println("osVersion:${SdkConfig.OS.version}")
                it.println("osReleaseVersion:${SdkConfig.OS.release}")
                it.println("rooted:${SdkConfig.Device.rooted}")
                it.println("vmVersion:${SdkConfig.VM.version}")
                it.println("date:${System.currentTimeMillis()}")
                // 1 marks a caught throwable and 0 an uncaught one.
                it.println("exceptionType:${if (caught) "1" else "0"}")
                it.println("stackTrace:${t.javaClass.name}")
                t.printStackTrace(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns an empty map when the file does not exist.
     */
    fun parseToMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        if (file.exists()) {
            file.useLines {
                var isProperty = true
                var isFirstLine = true
                val stringBuilder = StringBuilder()

                // Lines up to the "stackTrace" entry are key:value properties, the rest is the trace itself
                it.forEach { line ->
                    if (isProperty) {
                        if (!line.startsWith("stackTrace")) {
                            // Only the first and last colon-separated parts are kept, so "a:b:c"
                            // maps a to c.
                            line.split(":").let { lines ->
                                map[lines.first()] = lines.last()
                            }
                        } else {
                            // For "stackTrace:java.lang.IllegalStateException" this stores
                            // errorName=java.lang.IllegalStateException, and every later line is
                            // then read as trace text.
                            line.replace("stackTrace", "errorName").split(":").let { lines ->
                                map[lines.first()] = lines.last()
                                isProperty = false
                            }
                        }
                    } else {
                        if (isFirstLine) {
                            // errorLocation holds the first trace line, which is the first line
                            // printStackTrace writes.
                            map["errorLocation"] = line.trim()
                            isFirstLine = false
                        }
                        stringBuilder.append(line).append(System.lineSeparator())
                    }
                }

                map["stackTrace"] = stringBuilder.toString()
            }
        }
        return map
    }
}
