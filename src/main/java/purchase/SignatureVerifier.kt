/*
 * Verifies a Base64 SHA1withRSA signature over the purchase JSON, using a Base64 X.509-encoded
 * public key.
 */
package purchase

import android.util.Base64
import timber.log.Timber
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's JSON against Play's RSA signature with the app's licence key.
 */
object SignatureVerifier {
    fun verifyPurchase(base64Key: String, signedData: String, signature: String): Boolean {
        // Any empty argument fails at once, before any decoding.
        if (base64Key.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            // Signs over the UTF-8 bytes of the JSON string, which toByteArray produces by
            // default.
            verifier.update(signedData.toByteArray())
            // Returns false on a mismatch rather than throwing.
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            // A key or signature that does not decode fails verification.
            Timber.e(e, "verifyPurchase")
            false
        }
    }
}
