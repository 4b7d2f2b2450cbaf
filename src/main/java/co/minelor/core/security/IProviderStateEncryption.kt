package co.minelor.core.security

/**
 * Interface for encrypting and decrypting provider state JSON data.
 */
interface IProviderStateEncryption {
    /**
     * Encrypts a JSON string containing provider state data
     *
     * @param providerStateJson The JSON string to encrypt
     * @return Encrypted data as a Base64 string, or null if encryption fails
     */
    fun encryptProviderState(providerStateJson: String): String?

    /**
     * Decrypts encrypted provider state data back to JSON string
     *
     * @param encryptedData The encrypted data as a Base64 string
     * @return Decrypted JSON string, or null if decryption fails
     */
    fun decryptProviderState(encryptedData: String): String?
}
