/*
 * Keeps an AES key and an encrypted token in one private preferences file. key() loads the key
 * from that file, or generates and stores it, and caches it in secretKey for encrypt and decrypt.
 * The clear methods each remove one thing: the stored key, the stored token or the cached key.
 * clearKeys runs the first and the third together for a full reset.
 */
package com.cylevel.security.biometric.helper

import android.content.Context
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the app's stored values with AES-GCM. The key is created on first use and kept in the
 * app's own private preferences file, apart from the values it protects; a stored token is kept
 * there too, encrypted.
 */
class SecureStorage(context: Context) {

    companion object {
        private const val STORAGE_NAME = "com.cylevel.security.biometric.helper.SecureStorage"
        private const val KEY_NAME = "key"
        private const val TOKEN_NAME = "token"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * A 12-byte GCM IV and a 128-bit tag; decrypt splits its input at the same IV_SIZE offset
         * that encrypt writes.
         */
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
    }

    private val storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)
    private val random = SecureRandom()
    // The key in use; null until it is read or created.
    private var secretKey: SecretKey? = null

    /**
     * Returns Base64 text of a fresh IV followed by the cipher text, so equal values encrypt
     * differently each time.
     */
    fun encrypt(value: String): String {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
        // The output is the IV, then the cipher text, then the 16-byte tag, e.g. "abc" gives 12 +
        // 3 + 16 = 31 bytes, or 44 Base64 characters; NO_WRAP keeps it on one line.
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Returns null for text that this key did not encrypt, e.g. values stored before the keys
     * were cleared.
     */
    fun decrypt(value: String): String? {
        return try {
            val bytes = Base64.decode(value, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The first 12 bytes are the IV and the rest is cipher text plus tag; doFinal checks
            // the tag and throws a GeneralSecurityException on a wrong key or altered text.
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: GeneralSecurityException) {
            null
        } catch (e: IllegalArgumentException) {
            // Text that is not Base64, or that is shorter than the IV, ends here as an
            // IllegalArgumentException.
            null
        }
    }

    /**
     * Keeps token encrypted; null removes the stored one.
     */
    fun storeToken(token: String?) {
        // apply writes the change in the background, unlike the commit used for the key.
        storage.edit().putString(TOKEN_NAME, token?.let { encrypt(it) }).apply()
    }

    /**
     * Drops the key, stored and in use; everything encrypted with it can no longer be read.
     */
    fun clearKeys() {
        clearStoredKeys()
        resetKeyStore()
    }

    /**
     * Removes only the stored key; the cached key still encrypts and decrypts until resetKeyStore
     * runs.
     */
    fun clearStoredKeys() {
        storage.edit().remove(KEY_NAME).apply()
    }

    fun clearCredentials() {
        storage.edit().remove(TOKEN_NAME).apply()
    }

    /**
     * Forgets the key in use, so the next call reads the stored one or creates a new one.
     */
    @Synchronized
    fun resetKeyStore() {
        secretKey = null
    }

    @Synchronized
    private fun key(): SecretKey {
        // Synchronized with resetKeyStore, so two first calls cannot each generate and store a
        // different key.
        secretKey?.let { return it }
        val stored = storage.getString(KEY_NAME, null)
        val key = if (stored != null) {
            // The stored Base64 text becomes the key bytes again; text that is not Base64 throws
            // IllegalArgumentException, which decrypt turns into null and encrypt passes on.
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                // commit writes synchronously, so the key is stored before the first value is
                // encrypted with it; a 256-bit key is 32 bytes, or 44 Base64 characters.
                storage.edit().putString(KEY_NAME, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
            }
        }
        secretKey = key
        return key
    }
}
