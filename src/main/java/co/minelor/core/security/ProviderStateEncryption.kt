package co.minelor.core.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import co.minelor.analytics.logger.SeamLogger
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Implementation of IProviderStateEncryption using AES-GCM encryption
 * with keys stored in Android Keystore.
 */
class ProviderStateEncryption : IProviderStateEncryption {
    private val logger = SeamLogger("ProviderStateEncryption")

    companion object {
        private const val KEY_ALIAS = "seam_provider_state_key"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_LENGTH = 128
    }

    /**
     * Encrypts a JSON string containing provider state data.
     * Uses AES-GCM encryption with keys stored in Android Keystore.
     *
     * @param providerStateJson The JSON string to encrypt
     * @return Encrypted data as a Base64 string, or null if encryption fails
     */
    override fun encryptProviderState(providerStateJson: String): String? {
        return try {
            val key = getOrCreateKey()
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // No IV is passed, so the cipher generates a fresh one each call, which GCM needs per
            // message under one key.
            cipher.init(Cipher.ENCRYPT_MODE, key)

            val iv = cipher.iv
            val cipherText = cipher.doFinal(providerStateJson.toByteArray(Charsets.UTF_8))

            // Combine IV and ciphertext
            val combined = iv + cipherText
            // Layout is the 12-byte IV, then ciphertext with its 16-byte tag; a 10-byte JSON gives
            // 38 bytes, 52 Base64 characters.
            Base64.encodeToString(combined, Base64.NO_WRAP)
        } catch (e: Exception) {
            // Every failure becomes null rather than an exception.
            logger.error("Failed to encrypt provider state", e)
            null
        }
    }

    /**
     * Decrypts encrypted provider state data back to JSON string.
     *
     * @param encryptedData The encrypted data as a Base64 string
     * @return Decrypted JSON string, or null if decryption fails
     */
    override fun decryptProviderState(encryptedData: String): String? {
        return try {
            val key = getOrCreateKey()
            // Malformed Base64 throws here and is caught, returning null.
            val combined = Base64.decode(encryptedData, Base64.NO_WRAP)

            // Extract IV and ciphertext
            if (combined.size < GCM_IV_LENGTH) {
                logger.error("Encrypted data too short to contain IV")
                return null
            }

            // Must mirror the layout built in encryptProviderState; input shorter than IV plus tag
            // passes the size check but fails in doFinal.
            val iv = combined.copyOfRange(0, GCM_IV_LENGTH)
            val cipherText = combined.copyOfRange(GCM_IV_LENGTH, combined.size)

            val cipher = Cipher.getInstance(TRANSFORMATION)
            // Tag length is in bits, 128 being 16 bytes.
            val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
            cipher.init(Cipher.DECRYPT_MODE, key, spec)

            val plainText = cipher.doFinal(cipherText)
            String(plainText, Charsets.UTF_8)
        } catch (e: Exception) {
            logger.error("Failed to decrypt provider state", e)
            null
        }
    }

    /**
     * Gets or creates an encryption key in Android Keystore.
     */
    private fun getOrCreateKey(): SecretKey {
        // The AndroidKeyStore must be loaded before any lookup.
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }

        if (keyStore.containsAlias(KEY_ALIAS)) {
            // An entry that is not a secret key falls through and a new key replaces it, making
            // earlier ciphertext undecryptable.
            val entry = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
            entry?.secretKey?.let { return it }
        }

        // Create new key
        logger.debug("Generating new encryption key in Android Keystore")
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            KEYSTORE_PROVIDER,
        )

        // The key is bound to GCM with no padding, so TRANSFORMATION must stay in step.
        val keySpec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(false)
            .build()

        keyGenerator.init(keySpec)
        return keyGenerator.generateKey()
    }
}
