/*
 * Finds, checks and deletes the single SSO key pair stored under KEY_ALIAS, in either
 * RSOFallbackKeyStore or the Android KeyStore. initialize picks the backend once and sets only one
 * of the two fields. Every other method first calls checkInitialized, then routes on whether
 * fallbackKeyStore is set.
 */
package jp.co.prilelor.ridsso.internal.key;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;

/**
 * SSO用鍵ペアの保管 (Android KeyStore)
 * <p>
 * 他のメソッドより先に {@link #initialize()} を呼ぶこと。呼ばずに使うと IllegalStateException。
 * Android KeyStore プロバイダがない実行環境では {@link RSOFallbackKeyStore} を使う。
 */
public class RSOKeyRepository {

    /**
     * Serves as both the provider name and the KeyStore type; RSOKeyGenerator passes it as the
     * provider too.
     */
    static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * The same constant is used by RSOKeyGenerator, so the generator and this repository address
     * one entry.
     */
    static final String KEY_ALIAS = "jp.co.prilelor.ridsso.sso_key";

    private KeyStore keyStore;

    private RSOFallbackKeyStore fallbackKeyStore;

    public RSOKeyRepository() {
    }

    public void initialize() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        if (RSOFallbackKeyStore.isNeeded()) {
            fallbackKeyStore = RSOFallbackKeyStore.forCurrentApplication();
            return;
        }
        final KeyStore store = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android KeyStore must be loaded before use, and it takes no stream or password,
        // hence null.
        store.load(null);
        // The field is assigned only after load succeeds, so a failed initialize leaves both
        // fields null and later calls throw IllegalStateException.
        keyStore = store;
    }

    /**
     * Returns null when no key pair is stored.
     */
    public RSOKeyPair getKeyPair() throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        checkInitialized();
        if (fallbackKeyStore != null) {
            return fallbackKeyStore.load();
        }
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            return null;
        }
        final Key privateKey = keyStore.getKey(KEY_ALIAS, null);
        final Certificate certificate = keyStore.getCertificate(KEY_ALIAS);
        // A missing certificate or a key that is not private is reported as null, the same as an
        // absent alias, rather than thrown.
        if (!(privateKey instanceof PrivateKey) || certificate == null) {
            return null;
        }
        // The Android KeyStore returns the public key through the self-signed certificate it
        // created when the pair was generated.
        final PublicKey publicKey = certificate.getPublicKey();
        if (!(publicKey instanceof RSAPublicKey)) {
            return null;
        }
        return new RSOKeyPair((RSAPublicKey) publicKey, (PrivateKey) privateKey);
    }

    public boolean existKey() throws KeyStoreException {
        checkInitialized();
        if (fallbackKeyStore != null) {
            return fallbackKeyStore.exists();
        }
        return keyStore.containsAlias(KEY_ALIAS);
    }

    /**
     * Deleting a key that does not exist is not an error.
     */
    public void deleteKey() throws KeyStoreException {
        checkInitialized();
        if (fallbackKeyStore != null) {
            fallbackKeyStore.delete();
            return;
        }
        // The containsAlias check makes deleting an absent entry a no-op.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            keyStore.deleteEntry(KEY_ALIAS);
        }
    }

    private void checkInitialized() {
        if (keyStore == null && fallbackKeyStore == null) {
            throw new IllegalStateException("RSOKeyRepository is not initialized.");
        }
    }
}
