/*
 * Provides a base RecognitionListener whose callbacks only write a debug log under the tag
 * "voice", so a subclass overrides just the events it needs. It keeps no state, and the speech
 * recognizer decides when and in what order each callback runs.
 */
package jp.co.solnevan.android.ponparemall.util

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

open class SpeechListener : RecognitionListener {
    /**
     * エラーメッセージ表示に必要なエラーコード値が含まれる
     * SpeechRecognizer.ERROR_XXX*/
    override fun onError(error: Int) {
        LogUtil.d("voice", "onError")
        // Each listed SpeechRecognizer error code gets its own log message. Any other code logs
        // only the generic onError line above.
        when (error) {
            SpeechRecognizer.ERROR_AUDIO -> LogUtil.d("voice", "Audio エラー")
            SpeechRecognizer.ERROR_CLIENT -> LogUtil.d("voice", "クライアントエラー")
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> LogUtil.d("voice", "RECORD AUDIOがないエラー")
            SpeechRecognizer.ERROR_NETWORK -> LogUtil.d("voice", "その外ネットワークエラー")
            SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> LogUtil.d("voice", "ネットワークタイムエラー")
            SpeechRecognizer.ERROR_NO_MATCH -> LogUtil.d("voice", "適当な結果を見つけてませんエラー")
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> LogUtil.d("voice", "RecognitionServiceが忙しいエラー")
            SpeechRecognizer.ERROR_SERVER -> LogUtil.d("voice", "サーバーエラー")
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> LogUtil.d("voice", "何も聞こえてないエラー")
        }
    }

    /**
     * 認識の準備ができると呼ばれる
     */
    override fun onReadyForSpeech(params: Bundle?) {
        LogUtil.d("voice", "onReadyForSpeech")
    }

    /**
     * ユーザの音声入力が開始したことを検知
     */
    override fun onBeginningOfSpeech() {
        LogUtil.d("voice", "onBeginningOfSpeech")
    }

    /**
     * ユーザが入力をやめたと見なされるタイミングで呼ばれる
     */
    override fun onEndOfSpeech() {
        LogUtil.d("voice", "onEndOfSpeech")
    }

    /**
     * 音声の入力具合(音の大きさ)が変わった際に呼ばれる、呼ばれる間隔はベンダ依存
     * 引数として、現時点の大きさ相対値(float)が渡される
     * @param v 大きさ相対値
     */
    override fun onRmsChanged(v: Float) {
        // This logs on every volume change, so an override that does real work here should stay
        // cheap.
        LogUtil.d("voice", "onRmsChanged")
    }

    /**
     * The implementation of this interface should copy the buffer if the content is needed after this method returns.
     * ユーザの音声入力データを受け取る
     */
    override fun onBufferReceived(bytes: ByteArray) {
        // The buffer is neither copied nor kept, so no audio data outlives this call.
        LogUtil.d("voice", "onBufferReceived")
    }

    /**
     * 途中の認識結果を受け取る
     */
    override fun onPartialResults(partialResults: Bundle?) {
        LogUtil.d("voice", "onPartialResults")
    }

    /**
     * Reserved for adding future events.
     */
    override fun onEvent(eventType: Int, params: Bundle?) {
        LogUtil.d("voice", "onEvent")
    }

    /**
     * 音声入力の終了時に音声データ、認識文字列データを受け取る
     */
    override fun onResults(results: Bundle?) {
        // Recognized text is not read here; a subclass must override this callback to use the
        // results.
        LogUtil.d("voice", "onResults")
    }
}
