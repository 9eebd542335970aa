/*
 * Shows every item as a child of a vertical LinearLayout, with no recycling. Subclasses build each
 * row with getView and match items with isSameItem. setItems and removeItem both clear and rebuild
 * all child views, and each row's click is reported through onListItemSelectedListener.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

/**
 * itemViewを常にすべて表示し続ける
 *
 * 縦方向に並べて表示させる
 */
abstract class StaticListView<T> : LinearLayout {

    // アイテムクリックリスナー
    var onListItemSelectedListener: OnListItemSelectedListener<T>? = null
    // アイテムリスト
    private var itemList: List<T>? = null
    // アイテムのインフレータ
    protected val layoutInflater: LayoutInflater

    /**
     * 中のアイテムがタップされた時に呼び出される
     */
    interface OnListItemSelectedListener<T> {
        fun onItemSelected(view: View, item: T)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.init(attrs)
    }

    constructor(context: Context) : super(context) {
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.init(null)
    }

    /**
     * View Itemを生成
     * @return View
     */
    protected abstract fun getView(item: T): View

    /**
     * アイテムが同一か
     */
    protected abstract fun isSameItem(rh: T, lh: T): Boolean

    /**
     * アイテムを設定して各Viewを生成
     */
    fun setItems(items: List<T>) {
        this.itemList = items
        setItemViews()
    }

    /**
     * リストのクリア
     */
    fun clearItems() {
        if (null != this.itemList) {
            (itemList as MutableList<T>).clear()
        }
        removeAllViews()
    }

    /**
     * リストの削除
     */
    fun removeItem(target: T) {
        itemList?.run {
            if (this.isNotEmpty()) {
                // Matching items are filtered into a new list, which setItems stores and renders
                // in place of the old one; an empty or unset list is left as it is.
                val filtered = this.filterNot {
                    isSameItem(it, target)
                }
                setItems(filtered)
            }
        }
    }

    /**
     * xml設定に合わせて初期化
     */
    private fun init(attrs: AttributeSet?) {
        orientation = VERTICAL
    }

    /**
     * アイテムの各Viewを生成
     */
    private fun setItemViews() {
        // Old rows are removed first, so repeated setItems calls do not append duplicates.
        removeAllViews()

        itemList?.also { items ->
            (0 until items.size).forEach {idx ->
                val item = items[idx]
                val itemView = getView(item)
                // The listener is read at click time, so one set after setItems still receives
                // clicks with the row view and its item.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onListItemSelectedListener?.also {
                            it.onItemSelected(itemView, item)
                        }
                    }
                })
                addView(itemView)
            }
        }
    }
}
