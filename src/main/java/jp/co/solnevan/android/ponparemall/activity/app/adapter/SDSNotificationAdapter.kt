/*
 * Backs a ListView of app notifications in which header rows and notification rows share one list
 * of AppNotificationDto. A negative number marks a header: getItemViewType turns that into type 0
 * for headers and 1 for notifications. getView, isEnabled and the choice of layout to inflate all
 * branch on that type. Headers show the category name and cannot be selected. Notification rows
 * show the title, the elapsed time since termFrom and an unread dot.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.appcompat.widget.AppCompatTextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.dto.AppNotificationDto
import jp.co.solnevan.android.ponparemall.util.PonpareMallDateUtil

class SDSNotificationAdapter(context: Context, resources: Int, dtoList: List<AppNotificationDto>) : ArrayAdapter<AppNotificationDto>(context, resources, dtoList) {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            as LayoutInflater

    /**
     * Two types let ListView recycle header and item views separately, so a convertView handed to
     * getView already has the layout that matches the row's type.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position)
            ?.run {
                // Example: number -1 gives 0 (header), while number 0 or 5 gives 1 (item); a null
                // item yields -1.
                return if (this.number < 0) 0
                else 1
            } ?: -1
    }

    @Suppress("ReturnCount")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val pos = position
        var view = convertView
        if (view == null) {
            view = if (getItemViewType(pos) != 0) {
                inflater.inflate(R.layout.adapter_layout_notification, parent, false)
            } else {
                inflater.inflate(R.layout.adapter_layout_notification_header, parent, false)
            }
        }

        getItem(position)?.run {
            when (getItemViewType(position)) {
                (0) -> { // Set Category Header String
                    view?.findViewById<AppCompatTextView>(R.id.text_category)?.apply {
                        text = this@run.categoryName
                    }
                }
                (1) -> {    // Set Item
                    val title = view?.findViewById<AppCompatTextView>(R.id.text_title)
                    val date = view?.findViewById<AppCompatTextView>(R.id.text_date)
                    val dot = view?.findViewById<AppCompatTextView>(R.id.notread)

                    title?.apply {
                        text = this@run.title
                    }

                    date?.apply {
                        // Item rows need a non-null termFrom; a null value throws
                        // NullPointerException here.
                        text = PonpareMallDateUtil.getTimeDiff(this@run.termFrom
                                ?: throw NullPointerException())
                    }

                    dot?.apply {
                        visibility = if (this@run.hasRead) View.GONE
                        else View.VISIBLE
                    }
                }
            }
        }
        return view!!
    }

    /**
     * Returning false makes ListView ask isEnabled for each row, which is what keeps header rows
     * unclickable.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 1
    }
}
