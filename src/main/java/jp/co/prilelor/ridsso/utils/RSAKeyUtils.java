/*
 * Builds an RSA public key from its modulus and public exponent through a KeyFactory and returns
 * it typed as RSAPublicKey.
 */
package jp.co.prilelor.ridsso.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA鍵関係のユーティリティクラス
 */
public class RSAKeyUtils {
    private RSAKeyUtils() {
    }

    /**
     * 公開鍵生成
     *
     * @param modulus  モジュラス
     * @param exponent エクスポネンシャル
     * @return 公開鍵設定済みのRSAPublicKey
     * @throws InvalidKeySpecException キースペックが違う
     */
    public static RSAPublicKey generateRSAPublicKey(
            final BigInteger modulus, final BigInteger exponent)
            throws InvalidKeySpecException {
        final RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // An invalid spec makes generatePublic throw InvalidKeySpecException, which reaches
            // the caller unchanged.
            final PublicKey publicKey = keyFactory.generatePublic(spec);
            if (publicKey instanceof RSAPublicKey) {
                return (RSAPublicKey) publicKey;
            } else {
                // The instanceof check guards the cast; another key type, like a missing RSA
                // algorithm, surfaces as an unchecked RuntimeException instead of a declared
                // exception.
                throw new RuntimeException("generated key is not RSAPublicKey.");
            }
        } catch (NoSuchAlgorithmException e) {
            // RSA は有るはずだが、ないときは例外にしておく
            throw new RuntimeException(e);
        }
    }
}
