package jp.co.solnevan.android.ponparemall.activity.item.adapter

import android.content.Context
import android.database.Cursor
import android.database.DataSetObserver

import androidx.recyclerview.widget.RecyclerView

/**
 * Cursorの行をそのまま表示するRecyclerView.Adapter
 *
 * Adapter position n is cursor row n. Subclasses bind from the cursor, which is already moved to
 * the row. The adapter never closes a cursor; swapCursor hands the old one back to the caller.
 *
 * @param context コンテキスト
 * @param cursor 表示するCursor (null なら0件)
 */
abstract class CursorRecyclerViewAdapter<VH : RecyclerView.ViewHolder>(
    context: Context,
    cursor: Cursor?
) : RecyclerView.Adapter<VH>() {

    private var cursor: Cursor? = cursor

    /** False while there is no cursor or the cursor was invalidated. */
    private var dataValid: Boolean = cursor != null

    private val dataSetObserver = NotifyingDataSetObserver()

    init {
        cursor?.registerDataSetObserver(dataSetObserver)
    }

    /**
     * cursor が位置 holder の行に移動した状態で呼ばれる
     */
    abstract fun onBindViewHolder(holder: VH, cursor: Cursor)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val current = cursor
        if (!dataValid || current == null) {
            throw IllegalStateException("this should only be called when the cursor is valid")
        }
        if (!current.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position $position")
        }
        onBindViewHolder(holder, current)
    }

    override fun getItemCount(): Int {
        val current = cursor
        return if (dataValid && current != null) current.count else 0
    }

    /**
     * Cursorを差し替える
     *
     * The whole list is redrawn. Passing the current cursor again changes nothing.
     *
     * @return 差し替え前のCursor (閉じていない)。同じCursorなら null
     */
    fun swapCursor(newCursor: Cursor?): Cursor? {
        if (newCursor === cursor) {
            return null
        }
        val oldCursor = cursor
        oldCursor?.unregisterDataSetObserver(dataSetObserver)
        cursor = newCursor
        newCursor?.registerDataSetObserver(dataSetObserver)
        dataValid = newCursor != null
        notifyDataSetChanged()
        return oldCursor
    }

    private inner class NotifyingDataSetObserver : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            dataValid = true
            notifyDataSetChanged()
        }

        override fun onInvalidated() {
            super.onInvalidated()
            dataValid = false
            notifyDataSetChanged()
        }
    }
}
