/*
 * Sends GraphQL statements through the injected transporter. Each execute overload wraps a
 * request's header and body in a named mutation or query and passes it, with the request's
 * variables, to executeNative. That method bundles the statement, variables, a timestamp and a
 * nonce into a map, serializes it with Jackson, and returns the transporter's Publisher.
 */
package gaia.sdk.rain

import com.fasterxml.jackson.databind.ObjectMapper
import gaia.sdk.api.ClientOptions
import gaia.sdk.api.ITransporter
import org.reactivestreams.Publisher
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicLong

/**
 * Rain GraphQL client
 *
 * @param options       The client options to use
 * @param transporter     The transport
 */
class RainClient(override val options: ClientOptions,
                 private val transporter: ITransporter) : IRainClient {

    /**
     * The default Jackson [ObjectMapper]
     */
    private val json = ObjectMapper()

    /**
     * The request nonce counter
     */
    private val nonce = AtomicLong(SecureRandom().nextLong())

    override fun <T: Any> executeNative(statement: String, variables: Map<String, Any>, output: Class<T>): Publisher<T> {

        val body = HashMap<String, Any>().also {
            it["statement"] = statement
            it["variables"] = variables
            it["timestamp"] = System.currentTimeMillis()
            // Each call takes a distinct value from this client's shared counter, which starts at
            // a random long.
            it["nonce"] = nonce.getAndIncrement().toString()
        }

        if (log.isDebugEnabled) {
            log.debug("Statement: $statement")
            log.debug("Variables: $variables")
        }

        val payload = json.writeValueAsBytes(body)

        // The guard avoids decoding the whole payload into a string when trace logging is off.
        if (log.isTraceEnabled) {
            log.trace("Payload: ${String(payload, Charsets.UTF_8)}")
        }

        return transporter.transport(options, output, payload)
    }

    override fun execute(request: RainMutationRequest): Publisher<RainMutationResponse> {

        // For example, one utterance impulse yields "mutation rain($impulse1 : UtteranceImpulse) {
        // handleUtterance(impulse:$impulse1) }".
        val statement = "mutation rain(${request.header}) { ${request.body} }"

        return executeNative(statement, request.variables, RainMutationResponse::class.java)
    }

    override fun execute(request: RainQueryRequest): Publisher<RainQueryResponse> {

        val statement = "query rain(${request.header}) { ${request.body} }"

        return executeNative(statement, request.variables, RainQueryResponse::class.java)
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(RainClient::class.java)
    }
}
