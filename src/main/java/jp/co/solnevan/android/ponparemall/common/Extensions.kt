package jp.co.solnevan.android.ponparemall.common

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.view.View

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.RequestCreator

import java.util.Date

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.util.toHttpDate

import retrofit2.Response

import calvizo.core.util.DisplayUtil

/**
 * T型の属性がnullの場合、
 * 指定されたクロージャを実行する
 *
 * @param closure nullの場合に実行するクロージャ
 * @return T型の値を返す
 */
inline fun <T: Any> T?.guard(closure: () -> Unit): T {
    // The closure should leave the caller through a return or a throw. If it returns normally, a
    // NullPointerException is thrown.
    if (this == null) {
        closure()
        @Suppress("USELESS_ELVIS")
        throw NullPointerException()
    }
    return this
}

/**
 * View の Visibility を指定に基づいて返す。
 */
fun getViewVisibility(isVisible: Boolean, doGone: Boolean = true): Int {
    return if (isVisible) {
        View.VISIBLE
    } else if (doGone) {
        View.GONE
    } else {
        View.INVISIBLE
    }
}

@JvmName("getViewVisibilityOf")
fun Boolean.getViewVisibility(doGone: Boolean = true): Int = getViewVisibility(this, doGone)

/**
 * Viewを内容に応じたサイズで計測させる
 */
fun View.measureAuto() {
    // With UNSPECIFIED mode the size part is ignored, so the view measures to its content. Read
    // measuredWidth/Height afterwards.
    measure(
            View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED))
}

/**
 * 端末のスクリーンWidthを取得する。
 *
 * @return Pixels値
 */
fun Activity.getScreenWidth(): Int {
    return this.getDisplayMetrics().widthPixels
}

/**
 * 端末のスクリーンHeightを取得する。
 *
 * @return Pixels値
 */
fun Activity.getScreenHeight(): Int {
    return this.getDisplayMetrics().heightPixels
}

/**
 * DisplayMetrics(disp)を生成する
 *
 * @return DisplayMetrics
 */
fun Activity.getDisplayMetrics(): DisplayMetrics {
    val disp = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(disp)
    return disp
}

/**
 * RecyclerViewにDividerを設定する
 *
 * @param drawableId 設定するDivider
 */
fun RecyclerView.setDivider(context: Context?, @DrawableRes drawableId: Int? = R.drawable.shape_divider) {
    // With a null context no divider is added.
    if (context == null) return
    // A new LinearLayoutManager is vertical by default, so the divider is always vertical whatever
    // layout this RecyclerView uses.
    val decoration = DividerItemDecoration(context,
            LinearLayoutManager(context).orientation)

    // With a null id, or a drawable that fails to load, DividerItemDecoration keeps its default
    // divider.
    if (drawableId != null) {
        ResourcesCompat.getDrawable(resources, drawableId, null)?.also { refDrawable ->
            decoration.run { setDrawable(refDrawable) }
        }
    }
    addItemDecoration(decoration)
}

/**
 * RecyclerViewに設定されているDividerを全て削除する
 */
fun RecyclerView.removeAllItemDecoration(){
    // DividerはItemDecorationにセットされる
    while(itemDecorationCount != 0) {
        // Indices shift after each removal, so index 0 is removed until none are left.
        removeItemDecorationAt(0)
    }
}

/**
 * Adapter を設定し、RecyclerView をフォーカス不可にする
 *
 * @param adapter 設定するAdapter
 */
fun <VH : RecyclerView.ViewHolder>RecyclerView.setAdapterSafety(adapter: RecyclerView.Adapter<VH>) {
    @Suppress("DEPRECATION")
    setAdapter(adapter)
    isFocusable = false
}

/**
 * Span のフォントサイズを変更します
 *
 * @param size フォントサイズ dp 指定
 * @param start Span を適用する開始位置
 * @param end Span を適用する終了位置
 * @param flags フラグ
 */
fun SpannableStringBuilder.setFontSize(
        size: Int,
        start: Int =0,
        end: Int = this.length,
        flags: Int = 0) {
    // true makes size a dp value. The default start and end cover the whole text.
    setSpan(AbsoluteSizeSpan(size, true), start, end, flags)
}

/**
 * Span のフォントスタイルを変更します
 *
 * @param style フォントスタイル（Bold, Italic）
 * @param start Span を適用する開始位置
 * @param end Span を適用する終了位置
 * @param flags フラグ
 */
fun SpannableStringBuilder.setStyle(
        style: Int,
        start: Int =0,
        end: Int = this.length,
        flags: Int = 0) {
    setSpan(StyleSpan(style), start, end, flags)
}

/**
 * Span のテキストの外観を変更します
 *
 * @param context コンテキスト
 * @param appearance テキストの外観を設定する
 * @param start Span を適用する開始位置
 * @param end Span を適用する終了位置
 * @param flags フラグ
 */
fun SpannableStringBuilder.setTextAppearance(
        context: Context,
        appearance: Int,
        start: Int = 0,
        end: Int = this.length,
        flags: Int = 0) {
    setSpan(TextAppearanceSpan(context, appearance), start, end, flags)
}

/**
 * Uri からクエリーのパラメータを Int で取得します。
 * 整数として取得できない場合や文字列が取得できない場合は null を返します。
 *
 * @param key キー
 * @return 値（Int）または null
 */
fun Uri.getIntQueryParameter(key: String): Int? {
    // "12" gives 12; "12a" or "" give null.
    return getQueryParameter(key)?.toIntOrNull()
}

/**
 * Uri からクエリーのパラメータを Boolean で取得します。
 * 文字列が取得できない場合は null を返します。
 *
 * @param key キー
 * @return 値（Boolean）または null
 */
fun Uri.getBooleanQueryParameter(key: String): Boolean? {
    @Suppress("USELESS_CAST")
    return getQueryParameter(key)?.let { it.toBoolean() as Boolean }
}

/**
 * Response から Date（文字列）を取得します。
 * 無い場合は null です。
 */
fun <T> Response<T>.getDateString(): String? {
    // Header lookup by name ignores letter case.
    return this.headers()?.get("Date")
}

/**
 * Response から Date を取得します。
 * 無い場合は null です。
 */
fun <T> Response<T>.getDate(): Date? {
    return getDateString()?.let { it.toHttpDate() }
}

/**
 * コンテキストが null でなければDp単位でResizeします。
 */
fun RequestCreator.resize(context: Context?, targetWidth: Int, targetHeight: Int): RequestCreator {
    // A null context returns this request unchanged, with no resize.
    return context?.let { context ->
        resize(DisplayUtil.dipToPx(context, targetWidth), DisplayUtil.dipToPx(context, targetHeight))
    } ?: this
}
