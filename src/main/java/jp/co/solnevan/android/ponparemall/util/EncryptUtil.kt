package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.util.Base64

import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import calvizo.core.exception.R2SystemException

/**
 * 会員情報の暗号化Util
 *
 * Both directions use AES-256 in CBC mode with PKCS#5 padding. The AES key is the SHA-256 digest
 * of the UTF-8 bytes of a key string. An encrypted value is the Base64 (standard alphabet, with
 * padding) of a random 16-byte IV followed by the cipher text; the plain text is UTF-8.
 */
object EncryptUtil {

    /**
     * 公開トークン: the key string the login server encrypts secretToken and rCapMemberId with.
     */
    private const val PUBLIC_TOKEN = "YOUR_PUBLIC_TOKEN"

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val KEY_ALGORITHM = "AES"
    private const val DIGEST_ALGORITHM = "SHA-256"
    private const val IV_LENGTH = 16

    /**
     * 公開トークンで復号する
     *
     * The key is the app's constant public token, so the context is not read.
     *
     * @param token サーバーが公開トークンで暗号化した値
     * @return 復号した文字列
     * @throws R2SystemException when the token is null or empty, or cannot be decrypted
     */
    @Throws(R2SystemException::class)
    fun decryptByPublicToken(context: Context, token: String?): String {
        if (token.isNullOrEmpty()) {
            throw R2SystemException("Token to decrypt is empty.")
        }
        return decrypt(token, PUBLIC_TOKEN)
    }

    /**
     * 指定したキーで暗号化する
     *
     * A fresh IV is drawn on each call, so the same input gives a different result each time.
     *
     * @param plain 暗号化する文字列
     * @param key キー文字列
     * @return 暗号化した値(Base64)
     */
    @Throws(R2SystemException::class)
    fun encrypt(plain: String, key: String): String {
        try {
            val iv = ByteArray(IV_LENGTH)
            SecureRandom().nextBytes(iv)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, createKey(key), IvParameterSpec(iv))
            val encrypted = cipher.doFinal(plain.toByteArray(StandardCharsets.UTF_8))
            return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
        } catch (e: GeneralSecurityException) {
            throw R2SystemException("Could not encrypt: " + e.message)
        }
    }

    @Throws(R2SystemException::class)
    private fun decrypt(encrypted: String, key: String): String {
        try {
            val data = Base64.decode(encrypted, Base64.DEFAULT)
            // At least the IV and one cipher block.
            if (data.size < IV_LENGTH * 2) {
                throw R2SystemException("Encrypted value is too short.")
            }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, createKey(key), IvParameterSpec(data, 0, IV_LENGTH))
            val plain = cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH)
            return String(plain, StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            // Not Base64.
            throw R2SystemException("Could not decode: " + e.message)
        } catch (e: GeneralSecurityException) {
            throw R2SystemException("Could not decrypt: " + e.message)
        }
    }

    private fun createKey(key: String): SecretKeySpec {
        val digest = MessageDigest.getInstance(DIGEST_ALGORITHM)
            .digest(key.toByteArray(StandardCharsets.UTF_8))
        return SecretKeySpec(digest, KEY_ALGORITHM)
    }
}
