package calvizo.core.util

object StringUtil {

    /**
     * True for null, empty or whitespace-only text.
     */
    @JvmStatic
    fun isBlank(s: CharSequence?): Boolean = s == null || s.isBlank()

    @JvmStatic
    fun isNotBlank(s: CharSequence?): Boolean = !isBlank(s)

    /**
     * Null-safe comparison: two nulls are equal, a null and a non-null are not.
     */
    @JvmStatic
    fun equals(a: String?, b: String?): Boolean = a == b

    /**
     * Joins the items with the separator between them; an empty list gives "".
     */
    @JvmStatic
    fun join(list: List<String>, sep: String): String = list.joinToString(sep)
}
