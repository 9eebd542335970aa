package calvizo.core.internal.security

import android.os.Build
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.Provider
import java.security.SecureRandomSpi
import java.security.Security

/**
 * Makes new SecureRandom instances read /dev/urandom on API 16 to 18, whose default SHA1PRNG was
 * not seeded well enough for values such as random UUIDs.
 */
object PRNGFixes {

    @JvmStatic
    fun apply() {
        // Releases after API 18 seed their PRNG correctly, so there is nothing to fix on them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) return
        val providers = Security.getProviders("SecureRandom.SHA1PRNG")
        // Installed once, at the top, so both new SecureRandom() and getInstance("SHA1PRNG")
        // resolve to it.
        if (providers == null || providers.isEmpty() || LinuxPRNGProvider.NAME != providers[0].name) {
            Security.insertProviderAt(LinuxPRNGProvider(), 1)
        }
    }

    @Suppress("DEPRECATION")
    private class LinuxPRNGProvider : Provider(NAME, 1.0, "Random numbers read from /dev/urandom") {
        init {
            put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom::class.java.name)
            put("SecureRandom.SHA1PRNG ImplementationType", "Software")
        }

        companion object {
            const val NAME = "LinuxPRNG"
        }
    }

    /**
     * Public with a no-argument constructor, because the provider framework creates it by class
     * name.
     */
    class LinuxPRNGSecureRandom : SecureRandomSpi() {

        override fun engineSetSeed(bytes: ByteArray) {
            // The seed is mixed into the kernel pool; a pool that cannot be written is left as it
            // is, since the output stays unpredictable without it.
            try {
                FileOutputStream(URANDOM).use { it.write(bytes) }
            } catch (ignore: Exception) {
            }
        }

        override fun engineNextBytes(bytes: ByteArray) {
            DataInputStream(FileInputStream(URANDOM)).use { it.readFully(bytes) }
        }

        override fun engineGenerateSeed(size: Int): ByteArray = ByteArray(size).also { engineNextBytes(it) }

        private companion object {
            val URANDOM = File("/dev/urandom")
        }
    }
}
