package gaia.sdk.support

import java.util.HexFormat
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs payloads with HmacSHA256 under the secret.
 *
 * @param secret    The secret to sign with
 */
class HMAC(secret: String) {

    /**
     * The secret is encoded as UTF-8, so the server must use the same bytes to get the same
     * signature.
     */
    private val key = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")

    /**
     * @return The hex-encoded HmacSHA256 of the exact payload bytes
     */
    fun sign(payload: ByteArray): String {
        // Mac instances are not thread-safe, so each call takes its own; only the key is shared.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(key)
        return HexFormat.of().formatHex(mac.doFinal(payload))
    }
}
