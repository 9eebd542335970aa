/*
 * Shortens a string until its encoded byte length fits a limit, and logs the shortened result only
 * in debuggable builds.
 */
package calvizo.sds.util;

import android.text.TextUtils;

import calvizo.core.internal.log.SdkLog;

@Deprecated
class ValidationUtil {

    /**
     * 指定バイト数以下となるように切り詰めた文字列を返す.<br>
     * UTF-8の最大サイズは3byteのため3byteで切り捨てを行う.
     *
     * @param s        元の文字列
     * @param maxBytes 必要サイズ
     * @return 必要サイズ以下の文字列
     */
    static String substringByByteSize(String s, int maxBytes) {
        // Null or empty input is returned as is, without any size check.
        if(TextUtils.isEmpty(s)){
            return s;
        }
        
        String substring = s;
        int size;
        while ((size = substring.getBytes().length) > maxBytes) {
            // Each pass drops ceil(excess/3) characters; ten ASCII bytes with a limit of 8 lose
            // one character per pass and reach 8 bytes after two passes.
            substring = substring.substring(0, substring.length() - (int)Math.ceil((float)(size - maxBytes) / 3));
        }

        // リリースビルドのSDでは要素の値などを表示しないようにする
        if (SdkLog.debuggable && !s.equals(substring)) {
            SdkLog.d("R2Sds", "文字列が超過していたので減らしました。 : " + substring);
        }

        return substring;
    }
}
