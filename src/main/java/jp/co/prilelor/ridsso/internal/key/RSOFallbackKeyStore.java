package jp.co.prilelor.ridsso.internal.key;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import jp.co.prilelor.ridsso.utils.Base64Utils;
import jp.co.prilelor.ridsso.utils.SharedPreferencesUtils;

/**
 * Android KeyStore プロバイダがない実行環境 (JVM上のテスト等) での鍵の保管先
 * <p>
 * 鍵ペアを SDK 専用の SharedPreferences (MODE_PRIVATE) に PKCS#8 / X.509 の Base64 で保存する。
 * Android 端末では Android KeyStore が必ずあるため使われない。
 */
final class RSOFallbackKeyStore {

    private static final String PREF_NAME = "jp.co.prilelor.ridsso.key";
    private static final String KEY_PUBLIC_KEY = "publicKey";
    private static final String KEY_PRIVATE_KEY = "privateKey";

    private final Context context;

    RSOFallbackKeyStore(final Context context) {
        this.context = context;
    }

    static boolean isNeeded() {
        return Security.getProvider(RSOKeyRepository.ANDROID_KEY_STORE) == null;
    }

    /**
     * RSOKeyRepository has no Context of its own, so the fallback looks up the running
     * application through ActivityThread.currentApplication(), which JVM test runtimes provide.
     *
     * @throws IllegalStateException when no application is running
     */
    static RSOFallbackKeyStore forCurrentApplication() {
        final Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("no application for the fallback key store.", e);
        }
        if (application == null) {
            throw new IllegalStateException("no application for the fallback key store.");
        }
        return new RSOFallbackKeyStore(application);
    }

    boolean exists() {
        final SharedPreferences preferences = SharedPreferencesUtils.getSharedPreferences(context, PREF_NAME);
        return preferences.contains(KEY_PUBLIC_KEY) && preferences.contains(KEY_PRIVATE_KEY);
    }

    /**
     * Returns null when no pair is stored.
     *
     * @throws UnrecoverableKeyException when the stored encodings cannot be read back as RSA keys
     */
    RSOKeyPair load() throws NoSuchAlgorithmException, UnrecoverableKeyException {
        final String publicKeyText = SharedPreferencesUtils.getString(context, PREF_NAME, KEY_PUBLIC_KEY, null);
        final String privateKeyText = SharedPreferencesUtils.getString(context, PREF_NAME, KEY_PRIVATE_KEY, null);
        if (publicKeyText == null || privateKeyText == null) {
            return null;
        }
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        try {
            final PublicKey publicKey = keyFactory.generatePublic(
                    new X509EncodedKeySpec(Base64Utils.decodeBase64(publicKeyText)));
            final PrivateKey privateKey = keyFactory.generatePrivate(
                    new PKCS8EncodedKeySpec(Base64Utils.decodeBase64(privateKeyText)));
            return new RSOKeyPair((RSAPublicKey) publicKey, privateKey);
        } catch (InvalidKeySpecException | IllegalArgumentException | ClassCastException e) {
            final UnrecoverableKeyException exception = new UnrecoverableKeyException("stored key is broken.");
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Written with commit so that a repository reading right after generation sees the pair.
     */
    void store(final KeyPair keyPair) {
        SharedPreferencesUtils.getSharedPreferences(context, PREF_NAME).edit()
                .putString(KEY_PUBLIC_KEY, Base64Utils.encodeBase64(keyPair.getPublic().getEncoded()))
                .putString(KEY_PRIVATE_KEY, Base64Utils.encodeBase64(keyPair.getPrivate().getEncoded()))
                .commit();
    }

    void delete() {
        SharedPreferencesUtils.getSharedPreferences(context, PREF_NAME).edit()
                .remove(KEY_PUBLIC_KEY)
                .remove(KEY_PRIVATE_KEY)
                .commit();
    }
}
