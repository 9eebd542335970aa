/*
 * Dialog in the CircleProgressDialog style that inflates dialog_circle_progress and shows the
 * given message, which is set once at construction.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R

/**
 * 円形でプログレス表示するダイアログ.
 */
class CircleProgressDialog
/**
 * コンストラクタ.
 * @param context コンテキスト
 */
(context: Context, message: String) : Dialog(context, R.style.CircleProgressDialog) {

    init {
        // The content view must be set first so that textView1 can be found.
        setContentView(R.layout.dialog_circle_progress)
        val textMessage = findViewById<TextView>(R.id.textView1)
        textMessage.text = message
    }
}
