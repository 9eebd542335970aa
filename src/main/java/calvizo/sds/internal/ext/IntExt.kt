package calvizo.sds.internal.ext

/**
 * [Int]がnullでなく引数の値より大きい場合はtrue
 *
 * @param num 条件式の値
 * @return 現在値がnullでなく引数の値より大きい場合はtrue
 */
@JvmSynthetic
internal infix fun Int?.over(num: Int): Boolean = this?.run { this > num } ?: false
