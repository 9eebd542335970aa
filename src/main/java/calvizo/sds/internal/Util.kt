/*
 * Stateless helpers used by the SDK. One inspects the current call stack, one builds a Base64 key
 * from the current time and an app id, and one trims text so its encoding in the platform default
 * charset fits a byte budget.
 */
package calvizo.sds.internal

import android.content.Context
import android.util.Base64
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import kotlin.jvm.JvmStatic
import calvizo.core.internal.log.SdkLog
import calvizo.sds.internal.Constants.TAG

object Util {
    /**
     * 呼び出し元のスタックに Application クラスが含まれているかどうか
     *
     * @param context コンテキスト
     * @return Application クラス内からの呼び出しかどうか
     */
    @JvmStatic
    fun callsFromApplicationClass(context: Context): Boolean {
        // If no Application subclass is declared, this is null and no frame matches; nested or
        // lambda classes carry different names and also do not match.
        val cl = context.applicationInfo.className
        val trace = Throwable().stackTrace
        for (element in trace) {
            if (element.className == cl) {
                return true
            }
        }
        return false
    }

    /**
     * ヘッダーのauthorizationに付けるapikeyを返す。
     *
     *
     * apikeyは「timestamp + 改行 + application_id」を base64 encode した値。
     *
     * @param appId アプリケーションID
     * @return authorizationに付けるapikey
     */
    @JvmStatic
    fun createApiKey(appId: String): String {
        // A new value is made for every call, e.g. millis 1000 and id abc give "1000\nabc", and
        // NO_WRAP keeps the Base64 on one line.
        val v = "${System.currentTimeMillis()}\n$appId"
        return Base64.encodeToString(v.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    fun shortenTextUntilLimit(text: String, limitByteSize: Int): String {
        SdkLog.d(TAG, "shorten: ${text.length} > ${limitByteSize}")

        // The buffer holds exactly limitByteSize bytes, so encoding stops with an overflow once
        // the next character does not fit, and a negative limit throws.
        val byteBuffer = ByteBuffer.allocate(limitByteSize)
        val charBuffer = CharBuffer.wrap(text)

        val charsetEncoder = Charset.defaultCharset()
                .newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE) // 不正文字を置換する
                .onUnmappableCharacter(CodingErrorAction.REPLACE) // 不正文字を置換する
                .reset() // encoder使いまわし時はreset
        // The encoder advances charBuffer past every character it wrote, which later marks where
        // to cut.
        val encodeResult = charsetEncoder.encode(charBuffer, byteBuffer, true) // encode実行

        // バイトサイズ内に収まっていたら返す
        if (!encodeResult.isOverflow) return text

        // いったんflushでキャッシュから吐き出す
        charsetEncoder.flush(byteBuffer)

        // サイズを取得したあとでCharBufferの文字列を取り出す
        return (charBuffer.flip().toString()).also {
            SdkLog.d(TAG, "文字列がAPIの制限バイト数を超過していたので減らしました。 ${text.length} -> ${it.length}")
        }
    }
}
