/*
 * Runs a voice-search screen. onCreate builds a speech recognizer, saves the music stream volume
 * and sets it to streamVolume, and each onResume starts listening and spins the microphone image.
 * A recognized phrase opens KeywordSearchActivity with the top candidate and closes this screen.
 * An error stops the animation, shows the retry and search buttons, and swaps in a fresh
 * recognizer. isActive decides which views setVisibility shows, and onDestroy releases the
 * recognizer and restores the saved volume.
 */
package jp.co.solnevan.android.ponparemall.activity.search

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.activity.AbstractActivity
import jp.co.solnevan.android.ponparemall.util.SpeechListener

class SpeechInputActivity : AbstractActivity() {

    private var originalVolume = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech)

        recognizer = SpeechRecognizer.createSpeechRecognizer(this)
        audioManager = (getSystemService(AUDIO_SERVICE) as AudioManager).also {
            originalVolume = it.getStreamVolume(AudioManager.STREAM_MUSIC)
            // The music stream drops to streamVolume (0) with no flags, and originalVolume keeps
            // the earlier level so onDestroy can put it back.
            it.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0)
        }
        setView()
    }

    override fun onResume() {
        super.onResume()
        startRecording()
    }

    override fun onPause() {
        // Cancelling drops any recognition in progress so no result arrives while paused; onResume
        // starts a new session.
        recognizer.cancel()
        super.onPause()
    }

    override fun onDestroy() {
        recognizer.destroy()
        // Restores the level saved in onCreate, undoing the muting for the rest of the app.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0)
        super.onDestroy()
    }

    private fun setView() {
        findViewById<ImageView>(R.id.mike_close).setOnClickListener { finish() }
        // マイクアニメーション
        rotateAnime = AnimationUtils.loadAnimation(this, R.anim.mike_rotate)
        // A linear interpolator keeps the rotation at a constant speed instead of easing at each
        // turn.
        rotateAnime.interpolator = LinearInterpolator()
        // マイク再開
        findViewById<RelativeLayout>(R.id.mike_replay).setOnClickListener {
            startRecording()
        }
        // 検索画面遷移
        findViewById<RelativeLayout>(R.id.mike_search).setOnClickListener {
            // An empty word opens keyword search with a blank keyword and no "request" extra.
            transitionSearch("")
        }
    }

    private fun transitionSearch(word: String) {
        val intent = Intent(this, KeywordSearchActivity::class.java).apply {
            putExtra(KEYWORD_VALUE, word)
            if (word.isNotEmpty()) {
                // "request" is added only for a recognized word and carries this activity's simple
                // class name.
                putExtra("request", this@SpeechInputActivity.javaClass.simpleName)
            }
        }
        startActivity(intent)
        finish()
    }

    private fun startRecording() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.packageName)
        // The listener is set again on each start because stopMikeAnimation replaces the
        // recognizer with a new instance that has none.
        recognizer.setRecognitionListener(object : SpeechListener() {
            override fun onError(error: Int) {
                super.onError(error)
                stopMikeAnimation()
            }
            override fun onResults(results: Bundle?) {
                super.onResults(results)
                // Only the first candidate is searched; a null bundle or missing list does
                // nothing, so the animation keeps running.
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.get(0)?.let { transitionSearch(it)}
            }
        })
        intent.apply {
            // All three timing extras are 5000 ms: minimum input length and both silence lengths.
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000)
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 5000)
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000)
        }
        recognizer.startListening(intent)
        startMikeAnimation()
    }

    private fun startMikeAnimation() {
        // Reset makes every start, including a retry, spin from the animation's beginning.
        rotateAnime.reset()
        findViewById<ImageView>(R.id.active_mike_bg).startAnimation(rotateAnime)
        isActive = true
        setVisibility()
    }

    private fun stopMikeAnimation() {
        rotateAnime.cancel()
        findViewById<ImageView>(R.id.active_mike_bg).clearAnimation()
        isActive = false
        setVisibility()
        // After an error the recognizer is destroyed and rebuilt, so the next startRecording from
        // retry or onResume uses a fresh instance.
        recognizer.destroy()
        recognizer = SpeechRecognizer.createSpeechRecognizer(this)
    }

    private fun setVisibility() {
        // With isActive true, active_mike_layout and what_are_you_looking show and can_not_do,
        // mike_search and mike_replay are gone; false swaps the two groups.
        val visibilityInActive = if (isActive) View.VISIBLE else View.GONE
        val visibilityActive = if (isActive) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.can_not_do).visibility = visibilityActive
        findViewById<RelativeLayout>(R.id.mike_search).visibility = visibilityActive
        findViewById<RelativeLayout>(R.id.mike_replay).visibility = visibilityActive
        findViewById<FrameLayout>(R.id.active_mike_layout).visibility = visibilityInActive
        findViewById<TextView>(R.id.what_are_you_looking).visibility = visibilityInActive
    }

    companion object {
        const val KEYWORD_VALUE = "keyword"
        /**
         * These live in the companion, so every instance of the activity shares them and each
         * onCreate overwrites them.
         */
        lateinit var recognizer: SpeechRecognizer
        private lateinit var rotateAnime: Animation
        private lateinit var audioManager: AudioManager
        private var isActive = true
        private const val streamVolume = 0
    }
}
