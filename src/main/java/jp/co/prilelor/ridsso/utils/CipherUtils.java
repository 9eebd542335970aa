package jp.co.prilelor.ridsso.utils;

import android.os.Build;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * 暗号/復号ユーティリティクラス
 */
public class CipherUtils {
    private CipherUtils() {
    }

    /**
     * 暗号化
     *
     * @param plainText 暗号化するテキスト
     * @param alg       暗号化アルゴリズム
     * @param pk        暗号に必要なパブリックキー
     * @return 暗号化した値
     * @throws IllegalBlockSizeException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] encrypt(final String plainText, final String alg, final PublicKey pk)
            throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return encrypt(plainText.getBytes(), alg, pk);
    }

    /**
     * 暗号化
     *
     * @param plainText 暗号化する値
     * @param alg       暗号化アルゴリズム
     * @param pk        暗号に必要なパブリックキー
     * @return 暗号化した値
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] encrypt(final byte[] plainText, final String alg, final PublicKey pk)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        // OAEP with SHA-256 as the main digest but SHA-1 for MGF1, and the default empty label;
        // decrypt builds the same spec, and both sides must stay identical.
        final OAEPParameterSpec oaepParams =
                new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"),
                        PSource.PSpecified.DEFAULT);
        final Cipher cipher = Cipher.getInstance(alg);
        // The explicit OAEP spec is used only from API 23 on; older versions init with the key
        // alone, so padding parameters come only from alg and the provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher.init(Cipher.ENCRYPT_MODE, pk, oaepParams);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, pk);
        }
        // One doFinal call: the whole input must fit in a single RSA block, e.g. with a 2048-bit
        // key and the OAEP SHA-256 spec at most 256 - 2*32 - 2 = 190 bytes, or the call throws.
        return cipher.doFinal(plainText);
    }


    /**
     * 復号
     *
     * @param cipherText 復号するテキスト
     * @param alg        復号アルゴリズム
     * @param sk         復号に必要なプライベートキー
     * @return 復号化した値
     * @throws IllegalBlockSizeException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] decrypt(final String cipherText, final String alg, final PrivateKey sk)
            throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return decrypt(cipherText.getBytes(), alg, sk);
    }


    /**
     * 復号
     *
     * @param cipherText 復号する値
     * @param alg        暗号アルゴリズム
     * @param sk         復号に必要なプライベートキー
     * @return 復号化した値
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] decrypt(final byte[] cipherText, final String alg, final PrivateKey sk)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        final OAEPParameterSpec oaepParams =
                new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"),
                        PSource.PSpecified.DEFAULT);
        final Cipher cipher = Cipher.getInstance(alg);
        // Must mirror encrypt, with the same spec on the same API levels, or decryption fails with
        // a padding error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher.init(Cipher.DECRYPT_MODE, sk, oaepParams);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, sk);
        }
        return cipher.doFinal(cipherText);
    }
}
