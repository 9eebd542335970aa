package jp.co.prilelor.ridsso.utils;

import android.util.Base64;

/**
 * Base64エンコード・デコード用ユーティリティクラス
 */
public class Base64Utils {
    private Base64Utils() {
    }

    /**
     * Base64URLエンコード
     * <p>
     * Base64のエンコードテーブルと異なったエンコードテーブルを使う
     * 以外は {@link android.util.Base64} のオプションを指定したものと同じ
     *
     * @param text 入力文字列
     * @return Base64URLエンコードした値
     */
    public static String encodeBase64Url(final String text) {
        // The string is turned into bytes with the platform default charset before encoding.
        return encodeBase64Url(text.getBytes());
    }

    /**
     * Base64URLエンコード
     * <p>
     * Base64のエンコードテーブルと異なったエンコードテーブルを使う
     * URL/FILEセーフでオリジナルのBase64のエンコードテーブルと
     * 63、62の文字が置き換わる（"+"->"-","/"->"_"）
     * 以外は {@link android.util.Base64} のオプションを指定したものと同じ
     *
     * @param input 入力bytes
     * @return Base64URLエンコードした値(URLセーフ）
     */
    public static String encodeBase64Url(final byte[] input) {
        // URL_SAFE uses "-" and "_" in place of "+" and "/"; NO_PADDING drops trailing "=", e.g. 1
        // byte gives 2 chars instead of 4; NO_WRAP keeps it on one line.
        return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Base64エンコード
     * <p>
     * {@link Base64Utils#encodeBase64Url(java.lang.String)}と違い、
     * 末端のリテラルを削ったり、URL-safe用の置き換えは行わない。
     * 以外は {@link android.util.Base64#NO_WRAP}オプションを指定したものと同じ
     *
     * @param input 入力bytes
     * @return Base64エンコードした値
     */
    public static String encodeBase64(final byte[] input) {
        // Keeps "=" padding and the standard alphabet, e.g. 1 byte gives 4 chars ending in "==".
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /**
     * Base64URLデコード
     * <p>
     * Base64のエンコードテーブルと異なったエンコードテーブルを使う
     * 以外は {@link android.util.Base64} のオプションを指定したものと同じ
     *
     * @param input 入力bytes(Base64URL文字列)
     * @return Base64URLデコードした値
     */
    public static byte[] decodeBase64Url(final String input) {
        return decodeBase64Url(input.getBytes());
    }

    /**
     * Base64URLデコード
     * <p>
     * Base64のエンコードテーブルと異なったエンコードテーブルを使う
     * 以外は {@link android.util.Base64} のオプションを指定したものと同じ
     *
     * @param input 入力bytes
     * @return Base64URLデコードした値
     */
    public static byte[] decodeBase64Url(final byte[] input) throws IllegalArgumentException {
        // Decodes with the URL-safe alphabet; input using "+" or "/" is rejected with
        // IllegalArgumentException.
        return Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Base64デコード
     * <p>
     * Base64のエンコードテーブル {@link Base64Utils#encodeBase64} を用いたときのデコード
     *
     * @param input 入力bytes(Base64文字列)
     * @return Base64デコードした値
     * @throws IllegalArgumentException
     */
    public static byte[] decodeBase64(final String input) throws IllegalArgumentException {
        return decodeBase64(input.getBytes());
    }

    /**
     * Base64デコード
     * <p>
     * Base64のエンコードテーブル {@link Base64Utils#encodeBase64} を用いたときのデコード
     *
     * @param input 入力bytes
     * @return Base64デコードした値
     * @throws IllegalArgumentException
     */
    public static byte[] decodeBase64(final byte[] input) throws IllegalArgumentException {
        // Standard alphabet; malformed input makes android.util.Base64 throw
        // IllegalArgumentException.
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
