package gaia.sdk.rain

import gaia.sdk.api.ClientOptions
import gaia.sdk.api.ITransporter
import gaia.sdk.support.HMAC
import gaia.sdk.transport.HttpTransport
import reactor.netty.http.client.HttpClient

/**
 * Collects the API key and secret before a client is built; the transport is fixed when the
 * builder is created.
 */
class RainClientBuilder private constructor(private val transport: ITransporter) {

    /**
     * API Key
     */
    lateinit var apiKey: String

    /**
     * Secret
     */
    lateinit var secret: String

    /**
     * Set the API key to use
     *
     * @param key The api key
     *
     * @return This rain client builder
     */
    fun withApiKey(key: String): RainClientBuilder {
        this.apiKey = key
        return this
    }

    /**
     * Sets the secret to use
     *
     * @param secret        The secret to use
     *
     * @return This rain client builder
     */
    fun withSecret(secret: String): RainClientBuilder {
        this.secret = secret
        return this
    }

    /**
     * Builds a rain client
     *
     * @return The new rain client instance
     */
    fun build(): RainClient {

        // Both lateinit fields must be set before build, or an
        // UninitializedPropertyAccessException is thrown; the secret is passed in wrapped by HMAC.
        val options = ClientOptions(apiKey, HMAC(secret))

        return RainClient(options, transport)
    }

    companion object {

        /**
         * Creates a new rain client builder using the HTTP transport
         *
         * @param url       The GraphQL endpoint
         * @param client    An optional HTTP client override
         *
         * @return A new rain client builder instance
         */
        @JvmStatic
        @JvmOverloads
        fun http(url: String, client: HttpClient = HttpClient.create()): RainClientBuilder {
            // When no client is given, a default reactor-netty HttpClient is created for each
            // builder.
            return RainClientBuilder(HttpTransport(url, client))
        }
    }
}
