/*
 * Builds an AlertDialog whose body is a single NumberPicker listing the given strings, and whose
 * positive button hands back the picked index. setPicker must run before the dialog is created,
 * because it installs the picker as the dialog's view. The positive button reads the picker's
 * value only when it is clicked.
 */
package jp.co.solnevan.android.ponparemall.common

import android.content.Context
import android.content.DialogInterface
import android.widget.NumberPicker

import androidx.appcompat.app.AlertDialog

/**
 * NumberPicker を表示する Dialog
 */
class NumberPickerDialog {

    open class Builder(context: Context): AlertDialog.Builder(context) {

        private val picker = NumberPicker(context)

        /**
         * Picker の設定
         *
         * @param displayedValues 表示内容
         * @param minValue 表示下限値indexを指定。
         * @param maxValue 表示上限値indexを指定。
         * @param defaultValue デフォルト選択位置を指定
         */
        fun setPicker(
                displayedValues: Array<String>,
                minValue: Int? = null,
                maxValue: Int? = null,
                defaultValue: Int? = null) {

            picker.apply {
                // Keeps the picker's text field from taking focus, so a value is chosen by
                // scrolling rather than by typing.
                descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                this.displayedValues = displayedValues
                this.minValue = minValue ?: 0
                // With three displayed values and no bounds given, min is 0, max is 2, and the
                // selection starts at index 0.
                this.maxValue = maxValue ?: displayedValues.size -1 // 最大値を表示文字列数に連動させる
                value = defaultValue ?: 0
                wrapSelectorWheel = false

                setView(this)
            }
        }

        /**
         * ポジティブボタンを設定します。
         *
         * @param textId ボタンに表示する文字列の ID
         * @param closure  選択値を返すクロージャ
         */
        fun setPositiveButton(textId: Int, closure: ((Int) -> Unit)?): AlertDialog.Builder {
            val text = context.getText(textId)
            return setPositiveButton(text, closure)
        }

        /**
         * ポジティブボタンを設定します。
         *
         * @param text ボタンに表示する文字列
         * @param closure 選択値を返すクロージャ
         */
        fun setPositiveButton(text: CharSequence, closure: ((Int) -> Unit)?): AlertDialog.Builder {
            // With a null closure the button still closes the dialog but reports no value.
            return setPositiveButton(text, DialogInterface.OnClickListener { _, _ ->
                closure?.invoke(picker.value)
            })
        }
    }
}
