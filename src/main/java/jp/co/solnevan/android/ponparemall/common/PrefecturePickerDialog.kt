/*
 * Shows a number-picker dialog for choosing a prefecture. The entries come from grouped
 * string-array resources, flattened into one list in resource order. When the user confirms, the
 * picked number goes to the caller's callback as a two-digit zero-filled code string. Cancel
 * closes the dialog without calling the callback.
 */
package jp.co.solnevan.android.ponparemall.common

import android.content.Context

import jp.co.solnevan.android.ponparemall.R

class PrefecturePickerDialog {
    class Builder(context: Context) : NumberPickerDialog.Builder(context) {
        fun setPicker(prefCode: String?, positiveClosure: ((selectedPrefecture: String) -> Unit)?) {
            setTitle(context.resources.getString(R.string.label_compare_price_prefecture_none))

            val prefectures = getPrefectureArray()
            setPicker(prefectures,
                    1,
                    prefectures.size,
                    prefCode?.toInt() ?: 1)

            setPositiveButton(
                    context.resources.getString(R.string.label_compare_price_prefecture_done)
            ) {

                // 選択値を2桁ゼロ埋めの都道府県コードに変換する
                val prefecture: String = context.resources
                        .getString(R.string.format_zero_fill_number_two_digits)
                        .format(it)

                // The callback is optional, so a null closure makes confirming do nothing beyond
                // closing the dialog.
                positiveClosure?.invoke(prefecture)
            }

            setNegativeButton(
                    context.resources.getString(R.string.label_compare_price_prefecture_cancel),
                    null
            )
        }

        /**
         * 都道府県グループの各配列を一つの配列にまとめる
         */
        private fun getPrefectureArray(): Array<String> {
            val list = arrayListOf<String>()
            // Each entry of this typed array is the resource id of a further string array. The
            // nested loop appends those arrays in order, so picker position N is the Nth name
            // overall.
            val array = context.resources.obtainTypedArray(R.array.group_prefectures)
            (0 until array.length()).forEach {
                context.resources.getStringArray(array.getResourceId(it, 0)).forEach {
                    list.add(it)
                }
            }
            // The typed array must be recycled once read, which is why the ids are copied out
            // before this call.
            array.recycle()
            return list.toTypedArray()
        }
    }
}
