/*
 * Holds FragmentRunnable tasks while the host activity is paused and replays them once it resumes.
 * runProtected hops onto the attached activity's UI thread, then either runs the task at once or
 * appends it to the buffer. onResume clears the paused flag and posts each buffered task to the
 * main looper in arrival order. The fragment is retained across configuration changes, and
 * onAttach refreshes the activity handed to each task.
 */
package jp.co.solnevan.android.ponparemall.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.util.Vector
import jp.co.solnevan.android.ponparemall.interfaces.FragmentRunnable

class PauseHandlerFragment : Fragment() {

    /**
     * サスペンド状態
     */
    private var isPaused: Boolean = true

    private var context: AppCompatActivity? = null
    private val buffer: Vector<FragmentRunnable> = Vector() // multi thread safe.

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onResume() {
        isPaused = false
        playback()
        super.onResume()
    }

    /**
     * バッファしている処理の実行
     */
    private fun playback() {
        // Each task is removed from the head before being posted. Posted tasks run after onResume
        // returns and read context at that moment.
        while (buffer.size > 0) {
            val runnable = buffer.elementAt(0)
            buffer.removeElementAt(0)
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    runnable.run(context)
                }
            })
        }
    }

    /**
     * 処理の実行
     */
    fun runProtected(runnable: FragmentRunnable) {
        // Before onAttach, context is null and the task is neither run nor buffered.
        context?.runOnUiThread(object : Runnable {

            override fun run() {
                if (isPaused) {
                    buffer.add(runnable)
                } else {
                    runnable.run(context)
                }
            }
        })
    }
}
