package gaia.sdk.rain

import gaia.sdk.api.ClientOptions
import org.reactivestreams.Publisher

/**
 * Contract for sending GraphQL statements to Rain; every call returns a Publisher, so nothing is
 * sent until something subscribes to the result.
 */
interface IRainClient {

    /**
     * Client options
     */
    val options: ClientOptions

    /**
     * Executes a native GraphQL
     *
     * @param T     The expected GraphQL response object
     * @param statement The GraphQL statement
     * @param variables A map containing the GraphQL statement variables
     *
     * @return A reactor [Publisher]
     */
    fun <T : Any> executeNative(statement: String, variables: Map<String, Any>, output: Class<T>): Publisher<T>

    /**
     * Executes a Rain mutation
     *
     * @param request       The rain mutation request
     *
     * @return A reactor [Publisher] with the Rain mutation response
     */
    fun execute(request: RainMutationRequest): Publisher<RainMutationResponse>

    /**
     * Executes a Rain query
     *
     * @param request       The rain query request
     *
     * @return A reactor [Publisher] with the Rain query response
     */
    fun execute(request: RainQueryRequest): Publisher<RainQueryResponse>

}
