package gaia.sdk.api

import org.reactivestreams.Publisher

/**
 * Sends a serialized request envelope and decodes the answer.
 */
interface ITransporter {

    /**
     * @param options   The client options holding the API key and HMAC
     * @param output    The type to decode the response into
     * @param payload   The serialized envelope
     *
     * @return A reactor [Publisher] with the decoded response
     */
    fun <T : Any> transport(options: ClientOptions, output: Class<T>, payload: ByteArray): Publisher<T>
}
