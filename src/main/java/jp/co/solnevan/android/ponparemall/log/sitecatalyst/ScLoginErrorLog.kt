/*
 * Sends one tracking action for a login error, with page Common and an empty channel. sendAction
 * skips error codes 100 and 102 and null messages. It records the caller's file and line and the
 * error code, splits the message's UTF-8 bytes over two fields, then hands the context to the base
 * class's sendAction.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

import java.nio.charset.StandardCharsets

/**
 * ログインエラーログ
 */
class ScLoginErrorLog(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        Login,          // ログイン
    }

    init {
        PAGE_NAME= "Common"
        CHANNEL= ""
        SCREEN= ""
    }

    fun sendAction(errorCode : Int, errorMessage : String?) {

        // エラーコード100と102は送信しない
        if (100 == errorCode) return
        if (102 == errorCode) return
        if(errorMessage == null) return

        // 呼び出し元のファイル名と行番号を記録する
        val thread = Thread.currentThread()
        // Frame 3 is taken as the code that called this method, so prop60 reads like
        // "Login.kt#120".
        val caller : StackTraceElement = thread.stackTrace[3]
        val context = ScContext(super.context)
        context.prop60 = caller.fileName + "#" + caller.lineNumber
        context.prop61 = errorCode.toString()

        val wordsLen = 255
        val bytes = errorMessage.toByteArray(StandardCharsets.UTF_8)
        val words1: String
        val words2: String
        // A message of up to 255 bytes goes whole into eVar68. A 300-byte message gives 255 bytes
        // plus 45 in eVar69, and a 600-byte one gives 255 plus 245, with the rest dropped.
        if (bytes.size <= wordsLen) {
            words1 = errorMessage
            words2 = ""
        } else { // 500バイトまでしか送信しない
            if (bytes.size <= 500) {
                words1 = String(bytes, 0, wordsLen, StandardCharsets.UTF_8)
                words2 = String(bytes, wordsLen, bytes.size - wordsLen, StandardCharsets.UTF_8)
            } else {
                words1 = String(bytes, 0, wordsLen, StandardCharsets.UTF_8)
                words2 = String(bytes, wordsLen, 245, StandardCharsets.UTF_8)
            }
        }

        context.eVar68 = words1
        context.eVar69 = words2
        context.pageName = PAGE_NAME
        sendAction(context, Action.Login.name)
    }
}
