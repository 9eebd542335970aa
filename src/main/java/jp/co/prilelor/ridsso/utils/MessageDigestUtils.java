/*
 * Hashes a string with a named MessageDigest algorithm and reports both empty input and an unknown
 * algorithm as IllegalArgumentException.
 */
package jp.co.prilelor.ridsso.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * メッセージダイジェスト用ユーティリティクラス
 */
public class MessageDigestUtils {

    private static final String TAG = MessageDigestUtils.class.getSimpleName();

    private MessageDigestUtils() {
    }

    /**
     * メッセージダイジェスト化
     *
     * @param alg   アルゴリズム
     * @param plain 平文（text）
     * @return ダイジェスト化した値
     * @throws IllegalArgumentException
     */
    public static byte[] digest(final String alg, final String plain) throws IllegalArgumentException {
        if (TextUtils.isEmpty(alg) || TextUtils.isEmpty(plain)) {
            throw new IllegalArgumentException("invalid argument");
        }
        try {
            final MessageDigest instance = MessageDigest.getInstance(alg);
            // The text is encoded with the platform default charset, so for non-ASCII input the
            // digest depends on that charset.
            return instance.digest(plain.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // The unknown algorithm name is kept in the message, and the original exception is
            // kept as the cause.
            throw new IllegalArgumentException("algorithm:" + alg, e);
        }
    }
}
