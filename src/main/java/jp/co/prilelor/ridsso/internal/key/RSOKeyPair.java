package jp.co.prilelor.ridsso.internal.key;

import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * SSO用のRSA鍵ペア
 */
public class RSOKeyPair {

    private final RSAPublicKey publicKey;

    private final PrivateKey privateKey;

    RSOKeyPair(final RSAPublicKey publicKey, final PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * With the Android KeyStore the key material stays inside the KeyStore; this is a handle
     * that can only be used for signing and decryption.
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
