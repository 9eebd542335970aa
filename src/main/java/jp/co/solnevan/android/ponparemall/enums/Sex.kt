/*
 * Maps sex codes to labels; from gives null, or the given default, when nothing matches.
 */
package jp.co.solnevan.android.ponparemall.enums

import jp.co.solnevan.android.ponparemall.R

/**
 * 性別種類
 */
enum class Sex(val value: String, val textId: Int) {
    All("0", R.string.label_sex_all),
    /**
     * Listed before Male yet coded "2"; from matches codes, not order.
     */
    Female("2", R.string.label_sex_female),
    Male("1", R.string.label_sex_male),
    ;

    companion object {
        fun from (value: String?, default: Sex): Sex = Sex.from(value) ?: default
        fun from (value: String?): Sex? = Sex.values().firstOrNull { value == it.value }
    }
}
