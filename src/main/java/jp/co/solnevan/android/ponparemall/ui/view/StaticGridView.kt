/*
 * Lays out every item at once as a grid built from nested LinearLayouts, with no recycling. The
 * outer layout is vertical. Each row is a horizontal LinearLayout that holds up to columnSize item
 * views separated by fixed-size blank Views, and blank Views also separate the rows. Subclasses
 * supply getView to build each cell and isSameItem to match items for removal. Each setItems or
 * removeItem call discards and rebuilds all child views.
 */
package jp.co.solnevan.android.ponparemall.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.common.measureAuto

/**
 * itemViewを常にすべて表示し続ける
 *
 * 一定のカラムごとで複数表示させる
 */
abstract class StaticGridView<T> : LinearLayout {

    // アイテムクリックリスナー
    var onItemClickListener: OnItemClickListener<T>? = null
    // アイテムリスト
    private var itemList: List<T>? = null
    // アイテムのインフレータ
    protected val layoutInflater: LayoutInflater

    /**
     * Fixed after construction; an XML value only takes effect through init.
     */
    var columnSize: Int = defaultColumnSize
        private set
    /**
     * Read only when views are rebuilt, so a change shows after the next setItems or removeItem.
     */
    var interCellSpace: Int = 0
    var viewWidth: Int = 0
        private set

    /**
     * 中のアイテムがタップされた時に呼び出される
     */
    interface OnItemClickListener<T> {
        fun onItemClick(view: View, item: T)
    }

    private var childClickListener: View.OnClickListener? = null

    companion object {
        const val defaultColumnSize = 2
        const val attrsColumnSize = "columnSize"
    }

    constructor(context: Context) : super(context) {
        this.interCellSpace = this.context.resources.getDimensionPixelSize(R.dimen.basic_margin)
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.interCellSpace = this.context.resources.getDimensionPixelSize(R.dimen.basic_margin)
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.init(attrs)
    }

    /**
     * xml設定に合わせて初期化
     */
    private fun init(attrs: AttributeSet?) {
        orientation = VERTICAL
        if (null != attrs) {
            // Reads an unprefixed columnSize attribute from the tag, since the namespace is null,
            // and falls back to 2.
            this.columnSize = attrs.getAttributeIntValue(null, attrsColumnSize, defaultColumnSize)
        }
        measureAuto()
    }

    /**
     * Viewの横幅を計算
     */
    fun calculateViewWidth(width: Int) {
        // Uses integer division of the width left after the gaps: a width of 1000 with 20 px
        // spacing and 2 columns gives (1000 - 20) / 2 = 490. Callers must pass the width
        // themselves.
        viewWidth = (width - interCellSpace * (columnSize - 1)) / columnSize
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
    fun setItems(items: List<T>?) {
        this.itemList = items
        setItemViews()
    }

    /**
     * リストのクリア
     */
    fun clearItems() {
        if (null != itemList) {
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
                // Builds a new list without the matches instead of editing the old one, and
                // setItems then stores it and redraws; an empty or unset list is left as it is.
                val filtered = this.filterNot {
                    isSameItem(it, target)
                }
                setItems(filtered)
            }
        }
    }

    /**
     * 子要素のクリックコールバックを設定
     *
     * @param childClickListener 子要素のクリックコールバックメソッド
     */
    fun setOnChildClickListener(childClickListener: View.OnClickListener) {
        this.childClickListener = childClickListener
    }

    /**
     * 1行あたりのViewを生成
     */
    private fun createColumnLayout(): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return linearLayout
    }

    /**
     * アイテムの各Viewを生成
     */
    private fun setItemViews() {
        // Rebuilding from scratch keeps the rows in line with the list after any change.
        removeAllViews()

        itemList?.also { items ->
            var columnLayout: LinearLayout? = null
            for ((index, item) in items.withIndex()) {
                val columnIndex = index % columnSize
                val rowIndex = index / columnSize

                if (columnLayout == null) {
                    columnLayout = createColumnLayout()
                }

                // A vertical spacer of height interCellSpace precedes every row but the first:
                // with 5 items and 2 columns, spacers go before items 2 and 4.
                if (columnIndex == 0 && rowIndex > 0) {
                    val space = View(context)
                    space.layoutParams = LinearLayout.LayoutParams(0, interCellSpace)
                    addView(space)
                }

                val itemView = getView(item)
                // Each cell gets its own listener that captures its item, and onItemClickListener
                // is looked up at click time, so it can be set after setItems.
                itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            onItemClickListener?.also {
                                it.onItemClick(itemView, item)
                            }
                        }
                    }
                )
                columnLayout.addView(itemView)

                // The last column closes the row; every other cell is followed by a horizontal
                // spacer, including the last cell of a short final row.
                if (columnIndex == columnSize - 1) {
                    addView(columnLayout)
                    columnLayout = null
                } else {
                    val space = View(context)
                    space.layoutParams = LinearLayout.LayoutParams(interCellSpace, 0)
                    columnLayout.addView(space)
                }
            }

            // Adds a final partial row, such as the row that holds only item 4 when 5 items fill 2
            // columns.
            if (null != columnLayout) {
                addView(columnLayout)
            }
        }
    }
}
