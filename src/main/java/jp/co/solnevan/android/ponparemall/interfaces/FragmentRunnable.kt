/*
 * Single-method callback that receives an activity, which may be null.
 */
package jp.co.solnevan.android.ponparemall.interfaces

import androidx.appcompat.app.AppCompatActivity

fun interface FragmentRunnable {
    fun run(context: AppCompatActivity?)
}
