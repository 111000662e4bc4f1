// A stand-in for the Rain GraphQL server, which can't be had here: it checks the API key and the
// HmacSHA256 signature, then runs the envelope's statement against a small schema of what the
// client's requests use. Its handlers only print the impulses they get, and classify echoes.
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.schema.Coercing
import graphql.schema.DataFetcher
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import java.net.InetSocketAddress
import java.util.HexFormat
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class RainServer(port: Int, private val apiKey: String, private val secret: String) {

    private val json = ObjectMapper()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also {
        it.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
    }

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    private val graphQL: GraphQL = run {
        val attributes = GraphQLScalarType.newScalar().name("Attributes").coercing(object : Coercing<Any, Any> {
            override fun parseValue(input: Any, context: GraphQLContext, locale: Locale): Any = input
        }).build()
        val kinds = listOf("Utterance", "Button", "Submit", "Suggestion", "Reception")
        val sdl = """
            scalar Attributes
            input UtteranceImpulse { identityId: String, clientId: String, userId: String, payload: String }
            ${kinds.drop(1).joinToString("\n") { "input ${it}Impulse { identityId: String, clientId: String, userId: String, attributes: Attributes }" }}
            type Mutation { ${kinds.joinToString(" ") { "handle$it(impulse: ${it}Impulse): Boolean" }} }
            type Query { insights(identity: String!): Insights }
            type Insights { classify(text: String!): Classify }
            type Classify { qualifier: String, reference: String, score: Float }
        """
        val wiring = RuntimeWiring.newRuntimeWiring().scalar(attributes)
            .type("Mutation") { type ->
                kinds.fold(type) { t, kind ->
                    t.dataFetcher("handle$kind", DataFetcher {
                        println("$kind impulse: ${it.getArgument<Map<String, Any?>>("impulse")}")
                        true
                    })
                }
            }
            .type("Query") { it.dataFetcher("insights", DataFetcher { env -> env.getArgument<String>("identity") }) }
            .type("Insights") {
                it.dataFetcher("classify", DataFetcher { env ->
                    mapOf("qualifier" to env.getArgument<String>("text"), "reference" to env.getSource<String>(), "score" to 1.0)
                })
            }
            .build()
        GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(sdl), wiring)).build()
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readAllBytes()
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        if (exchange.requestHeaders.getFirst("X-API-Key") != apiKey ||
                exchange.requestHeaders.getFirst("X-Signature") != HexFormat.of().formatHex(mac.doFinal(body))) {
            reply(exchange, 401, "unauthorized".toByteArray())
            return
        }
        val envelope = json.readTree(body)
        @Suppress("UNCHECKED_CAST")
        val variables = json.convertValue(envelope.path("variables"), Map::class.java) as Map<String, Any?>? ?: emptyMap()
        val result = graphQL.execute(ExecutionInput.newExecutionInput(envelope.path("statement").asText()).variables(variables))
        val answer = LinkedHashMap<String, Any?>()
        result.getData<Any?>()?.let { answer["data"] = it }
        if (result.errors.isNotEmpty()) answer["errors"] = result.errors.map { it.message }
        exchange.responseHeaders.set("Content-Type", "application/json")
        reply(exchange, 200, json.writeValueAsBytes(answer))
    }

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    fun start(): RainServer = apply { server.start() }

    fun stop() = server.stop(0)

    companion object {
        /**
         * Arguments: the port (0 picks a free one), the API key and the secret it accepts.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = RainServer(args[0].toInt(), args[1], args[2]).start()
            println("Rain stand-in listening on ${server.url}")
            Thread.currentThread().join()
        }
    }
}
