package gaia.sdk.api

import gaia.sdk.support.HMAC

/**
 * Carries the API key and the HMAC of the secret to the transport, which signs each request with them.
 *
 * @param apiKey    The API key
 * @param hmac      The HMAC made from the secret
 */
class ClientOptions(val apiKey: String, val hmac: HMAC)
