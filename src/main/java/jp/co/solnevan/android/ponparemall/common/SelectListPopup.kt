/*
 * Shows a caller-supplied view in a white, elevated popup used as a selection list. The content is
 * measured in the constructor so that show() can use its measured width to center the popup over
 * the anchor. The same step sets the vertical offset.
 */
package jp.co.solnevan.android.ponparemall.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import jp.co.solnevan.android.ponparemall.R

/**
 * 選択リストの表示に使用するクラス
 */
class SelectListPopup(context: Context, contentView: View)
    : PopupWindow(context) {

    companion object {
        /**
         * 縦並びのデフォルトのコンテンツViewを生成する
         */
        fun createDefaultContentView(context: Context): ViewGroup {
            // The default container is a wrap-content vertical LinearLayout, so the rows a caller
            // adds stack top to bottom.
            return LinearLayout(context).also {
                val layoutParam = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                it.layoutParams = layoutParam
                it.orientation = LinearLayout.VERTICAL
            }
        }
    }

    init {
        // Measuring here fills in measuredWidth, which show() reads before the popup has ever been
        // laid out.
        contentView.measureAuto()

        this.contentView = contentView
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Outside-touchable together with focusable lets a tap outside the popup dismiss it.
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        elevation = context.resources.getDimension(R.dimen.elevation_normal)
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    /**
     * 表示位置を計算し、表示を行う
     * @param anchor 選ばれた行が選択肢のどこに来てほしいかを示す
     * @param listItemHeight 行の高さ
     */
    fun show(anchor: View, listItemHeight: Int) {
        // アンカーの横中央かつ（リストの縦高さ＋anchorViewの縦高さ／２）だけ上に表示させる
        val yOffset: Int = -((anchor.height + listItemHeight) / 2)
        // Example: anchor width 300 and content width 200 give xOffset 50, which centers the popup
        // on the anchor. A wider content view gives a negative offset.
        val xOffset: Int = (anchor.width - this.contentView.measuredWidth) / 2
        // The offsets are relative to the anchor's bottom-left corner, so the negative y lifts the
        // popup. An anchor height of 100 and a row height of 60 give -80, using integer division.
        showAsDropDown(
                anchor,
                xOffset,
                yOffset
        )
    }
}
