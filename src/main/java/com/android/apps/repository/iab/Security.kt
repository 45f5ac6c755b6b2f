/*
 * Checks in-app purchase data against its signature with a Base64 X.509 RSA public key. An empty
 * input, a malformed key, bad Base64 or a failed check all yield false instead of an exception.
 */
package com.android.apps.repository.iab

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object Security {

    /** True when signature is signedData's SHA1withRSA signature under the base64 X.509 key. */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // Kotlin's toByteArray uses UTF-8, so these bytes must be the exact bytes that
                // were signed.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: GeneralSecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
