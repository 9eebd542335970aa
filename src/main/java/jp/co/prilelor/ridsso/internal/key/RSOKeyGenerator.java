/*
 * Creates the 2048-bit RSA key pair used for SSO and puts it in one of two stores. When
 * RSOFallbackKeyStore.isNeeded() is true, the default provider builds the pair in memory and the
 * pair is handed to the fallback store. Otherwise the pair is built inside the Android KeyStore
 * under RSOKeyRepository.KEY_ALIAS, and generation itself persists it. RSOKeyRepository makes the
 * same isNeeded() choice, so both classes reach the same store.
 */
package jp.co.prilelor.ridsso.internal.key;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * SSO用のRSA鍵ペアを生成して保存する
 * <p>
 * 同じ別名の鍵は置き換えられる。生成した鍵は {@link RSOKeyRepository} から読める。
 */
public class RSOKeyGenerator {

    /**
     * Modulus length in bits, used on both paths; 2048 bits gives 256-byte signatures and
     * ciphertexts.
     */
    private static final int KEY_SIZE = 2048;

    private final Context context;

    public RSOKeyGenerator(final Context context) {
        this.context = context;
    }

    /**
     * The key signs ID tokens (SHA256withRSA, PKCS#1) and decrypts the login hint (OAEP with
     * SHA-256 and MGF1 SHA-1, or PKCS#1 v1.5 for hints stored before API 23).
     */
    public void generate() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // This branch must match the one RSOKeyRepository.initialize takes, or keys written here
        // would go to a store the repository does not read.
        if (RSOFallbackKeyStore.isNeeded()) {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            generator.initialize(KEY_SIZE);
            // On this path generateKeyPair only builds the pair in memory; it is kept only once
            // store runs.
            new RSOFallbackKeyStore(context.getApplicationContext()).store(generator.generateKeyPair());
            return;
        }
        final KeyPairGenerator generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, RSOKeyRepository.ANDROID_KEY_STORE);
        // The KeyStore binds these purposes, digests and paddings to the key; using the key with a
        // digest or padding not listed here fails, so widening them means generating the key
        // again.
        generator.initialize(new KeyGenParameterSpec.Builder(RSOKeyRepository.KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY
                        | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(KEY_SIZE)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP,
                        KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build());
        // The returned pair is not needed because the Android KeyStore provider keeps the entry
        // under the alias as part of generation.
        generator.generateKeyPair();
    }
}
