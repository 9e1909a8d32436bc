/*
 * The key is never read; decrypt returns data itself.
 */
package app.billing

/**
 * Decodes nothing: hidden strings are handed back as given, so the licence key stays hidden.
 */
object StringCipher {
    @JvmStatic
    fun decrypt(data: String, key: String): String = data
}
