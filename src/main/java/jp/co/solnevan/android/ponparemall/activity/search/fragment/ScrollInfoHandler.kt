/*
 * Handles scroll-info callbacks from the condition scroll view. When the current focus is one of
 * the four text fields, it scrolls vertically by the gap between the field's bottom edge and the
 * visible bottom.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.widget.EditText
import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.ui.view.CustomScrollView

class ScrollInfoHandler internal constructor(
        private val fragment: SearchDetailConditionFragment,
        private val activity: AbstractActivity
) : (CustomScrollView.ScrollInfo) -> Unit {

    override fun invoke(info: CustomScrollView.ScrollInfo) {
        // h is the visible height and top is the current vertical scroll offset, both in pixels.
        val (_, h) = info.size
        val (_, top) = info.scrollOffset
        // Scrolls so that the given bottom edge of the focused field is inside the visible area
        val scrollTo: (Int) -> Unit = scrollTo@ { y ->
            val diff = y - h - top
            if (diff < 0) {
                fragment.view!!.findViewById<CustomScrollView>(R.id.scroll_setting_condition).scrollBy(0, diff)
                return@scrollTo
            }
            fragment.view!!.findViewById<CustomScrollView>(R.id.scroll_setting_condition).smoothScrollBy(0, diff)
        }

        val focusedView = activity.currentFocus
        (if (setOf(
                        fragment.view!!.findViewById<EditText>(R.id.keyword_input),
                        fragment.view!!.findViewById<EditText>(R.id.price_from),
                        fragment.view!!.findViewById<EditText>(R.id.price_to),
                        fragment.view!!.findViewById<EditText>(R.id.ignore_word_input)
                ).contains(focusedView)
        ) activity.currentFocus else null)?.apply {
            // The field's y plus its height gives its bottom edge in its parent's coordinates.
            scrollTo((y + height).toInt())
        }
    }
}
