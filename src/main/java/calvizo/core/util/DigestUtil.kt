package calvizo.core.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import calvizo.core.exception.R2SystemException

object DigestUtil {

    /**
     * Digests the UTF-8 bytes of text and returns them as lower-case hex, two characters per byte.
     *
     * @param algorithm a MessageDigest algorithm name, for example "MD5"
     * @throws R2SystemException when the algorithm is not available
     */
    @JvmStatic
    @Throws(R2SystemException::class)
    fun digest(text: String, algorithm: String): String {
        val messageDigest = try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            throw R2SystemException("Digest algorithm is not available: $algorithm")
        }
        val bytes = messageDigest.digest(text.toByteArray(Charsets.UTF_8))
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
