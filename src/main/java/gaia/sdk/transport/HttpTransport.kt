package gaia.sdk.transport

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import gaia.sdk.api.ClientOptions
import gaia.sdk.api.ITransporter
import io.netty.buffer.Unpooled
import io.netty.handler.codec.http.HttpHeaderNames
import org.reactivestreams.Publisher
import reactor.core.publisher.Mono
import reactor.netty.http.client.HttpClient

/**
 * POSTs the envelope to the GraphQL endpoint, signed with the API key and the HMAC of its bytes.
 *
 * @param url       The GraphQL endpoint
 * @param client    The reactor-netty HTTP client to send with
 */
class HttpTransport(private val url: String, private val client: HttpClient) : ITransporter {

    /**
     * Ignores unknown properties, as a server may send more than the response classes hold
     */
    private val json = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    override fun <T : Any> transport(options: ClientOptions, output: Class<T>, payload: ByteArray): Publisher<T> {
        return client
                .headers {
                    it.set(HttpHeaderNames.CONTENT_TYPE, "application/json")
                    it.set("X-API-Key", options.apiKey)
                    // The signature covers exactly the payload bytes sent below; changing or
                    // re-serializing the payload after signing makes the server's check fail.
                    it.set("X-Signature", options.hmac.sign(payload))
                }
                .post()
                .uri(url)
                .send(Mono.fromCallable { Unpooled.wrappedBuffer(payload) })
                .responseSingle { response, content ->
                    content.asByteArray().defaultIfEmpty(ByteArray(0)).map {
                        // The empty-body default above lets this status check run even when the
                        // server sends no content.
                        val status = response.status()
                        // Any status of 400 or above becomes an error signal carrying the body
                        // text, e.g. "Rain answered 401 Unauthorized: unauthorized".
                        if (status.code() >= 400) {
                            throw IllegalStateException("Rain answered $status: ${String(it, Charsets.UTF_8)}")
                        }
                        // Empty content still reaches Jackson here and fails to decode.
                        json.readValue(it, output)
                    }
                }
    }
}
