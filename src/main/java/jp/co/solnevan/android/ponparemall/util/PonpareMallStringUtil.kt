/*
 * Converts digits between fullwidth and ASCII forms one character at a time and changes every
 * other character nowhere. It also turns blank strings into null through StringUtil.isBlank.
 */
package jp.co.solnevan.android.ponparemall.util

import calvizo.core.util.StringUtil

object PonpareMallStringUtil {
    /**
     * 全角数字を半角数字に変換します。
     * @param str 変換対象文字列
     * @return 変換後の数字
     */
    fun zenkakuNumToHankaku(str: String?): String {
        // A null input becomes an empty string, so this method never returns null.
        val text = if (str == null) "" else str

        // 文字列指定したStringBufferクラスのインスタンスの作成
        val target = StringBuffer(text)

        // 文字列の長さ
        val end = target.length

        //1文字ずつ読み込み処理をする
        for (i in 0..end - 1) {
            val a = target[i]
            // 中の文字が全角の数字であるかを判断していらなら処理に飛ばす
            if ('０' <= a && '９' >= a) {
                // 半角数字に置換
                target.setCharAt(i, (a - '０' + '0'.code).toChar())
            }
        }
        return target.toString()
    }

    /**
     * 半角文字のみを全角に置換します。
     * @param text 置換元テキスト
     * @return 置換後テキスト
     */
    fun hankakuNumberToZenkakuNumber(text: String?): String? {
        // Unlike zenkakuNumToHankaku, a null input returns null here.
        if (text != null) {
            // 文字列指定したStringBufferクラスのインスタンス作成
            val target = StringBuffer(text)

            // 文字列の長さ
            val end = text.length
            //1文字ずつ読み込み処理
            for (i in 0..end - 1) {
                // 中の文字が半角の数字であるかを判断していらなら処理に飛ばす
                if ('0' <= text[i] && '9' >= text[i]) {
                    // 全角数字に置換
                    target.setCharAt(i, (text[i] - '0' + '０'.toInt()).toChar())
                }
            }
            return target.toString()
        }
        return null
    }

    fun blankToNull(str: String?): String? {
        return if (StringUtil.isBlank(str)) null else str
    }
}
