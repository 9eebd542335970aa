/*
 * Splits a nullable string on a delimiter, giving an empty list for null or empty input.
 */
package calvizo.pusna.rs.internal.ext

internal fun String?.splitToList(delimiter: String = ","): List<String> =
    if (this.isNullOrEmpty()) {
        listOf()
    } else {
        this.split(delimiter)
    }
