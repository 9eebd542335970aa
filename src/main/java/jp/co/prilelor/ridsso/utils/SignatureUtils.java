package jp.co.prilelor.ridsso.utils;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * 署名関係の共通ユーティリティクラス
 */
public class SignatureUtils {
    private static final String TAG = SignatureUtils.class.getSimpleName();

    private SignatureUtils() {
    }

    /**
     * 署名
     *
     * @param alg  アルゴリズム
     * @param key  署名のための秘密鍵
     * @param data 署名するデータ
     * @return 署名値（バイナリ）
     * @throws IllegalArgumentException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static byte[] sign(final String alg, final PrivateKey key, final byte[] data)
            throws IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // Null or empty arguments are rejected before any provider lookup.
        if (TextUtils.isEmpty(alg) || key == null || data == null) {
            throw new IllegalArgumentException("invalid argument");
        }

        Signature signature = Signature.getInstance(alg);
        // initSign must come before update; Signature throws SignatureException if update runs
        // without it.
        signature.initSign(key);
        signature.update(data);

        return signature.sign();
    }

    /**
     * 署名値の検証
     *
     * @param alg   アルゴリズム
     * @param key   署名値の検証に必要な公開鍵
     * @param data  検証するデータ
     * @param dsign 検証する署名値
     * @return true:検証成功, false:検証失敗
     * @throws IllegalArgumentException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static boolean verify(final String alg, final PublicKey key, final byte[] data, final byte[] dsign)
            throws IllegalArgumentException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // Same argument rule as sign, and dsign must also be non-null.
        if (TextUtils.isEmpty(alg) || key == null || data == null || dsign == null) {
            throw new IllegalArgumentException("invalid argument");
        }
        Signature signature = Signature.getInstance(alg);
        signature.initVerify(key);
        signature.update(data);
        // A mismatched signature returns false; a malformed one may instead throw
        // SignatureException.
        return signature.verify(dsign);
    }
}
