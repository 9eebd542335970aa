/*
 * Clears the wrapped keyword EditText on any click, ignoring which view was tapped.
 */
package jp.co.solnevan.android.ponparemall.activity.search.fragment

import android.view.View
import android.widget.EditText

class KeywordClearListener internal constructor(private val editText: EditText) : View.OnClickListener {

    override fun onClick(view: View?) {
        editText.setText("")
    }
}
