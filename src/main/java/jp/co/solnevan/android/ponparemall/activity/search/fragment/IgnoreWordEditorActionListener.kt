/*
 * Handles no editor action: returning false reports each action as not consumed by this listener.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.view.KeyEvent
import android.widget.TextView

object IgnoreWordEditorActionListener : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return false
    }
}
