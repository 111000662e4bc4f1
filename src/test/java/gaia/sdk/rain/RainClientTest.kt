/*
 * Runs the Rain client end to end over HTTP against a local RainServer that checks the key and
 * signature. One server and one client are shared by every test. The tests cover impulse handlers,
 * string escaping, native statements with variables, and rejected credentials.
 */
package gaia.sdk.rain

import gaia.sdk.rain.impulse.ButtonImpulse
import gaia.sdk.rain.impulse.UtteranceImpulse
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import reactor.core.publisher.Mono
import stubs.RainServer

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RainClientTest {

    /**
     * Port 0 lets the OS choose a free port, and url reads the bound port back.
     */
    private val server = RainServer(0, "key", "secret").start()

    private val client = RainClientBuilder.http(server.url).withApiKey("key").withSecret("secret").build()

    @AfterAll
    fun stop() = server.stop()

    @Test
    fun `mutation sends each impulse to its handler`() {
        val request = RainMutationRequest()
                .withUtteranceImpulse(UtteranceImpulse("identity", "client", "user", "hello"))
                .withButtonImpulse(ButtonImpulse("identity", "client", "user", mapOf("pressed" to 1)))

        val data = Mono.from(client.execute(request)).block()!!.data!!

        assertEquals(true, data.handleUtterance)
        assertEquals(true, data.handleButton)
        // Impulse kinds that were not added to the request must come back null.
        assertNull(data.handleSubmit)
        assertNull(data.handleSuggestion)
        assertNull(data.handleReception)
    }

    @Test
    fun `classify text arrives unchanged through the escaping`() {
        // Quotes, a backslash, a newline, a carriage return and a control character all need
        // escaping inside a GraphQL string literal.
        val text = "say \"hi\" \\ then\nmore\r\u0001"
        val request = RainQueryRequest().apply { insights("identity") { classify(text) } }

        val response = Mono.from(client.execute(request)).block()!!
        val classify = response.data!!.insights!!.classify!!

        assertNull(response.errors)
        // RainServer's classify echoes the text as qualifier and the identity as reference, so
        // equality proves the text came through intact.
        assertEquals(text, classify.qualifier)
        assertEquals("identity", classify.reference)
    }

    @Test
    fun `executeNative sends the statement with its variables`() {
        val statement = "query q(\$id: String!) { insights(identity: \$id) { classify(text: \"x\") { reference } } }"

        // Map::class.java decodes the whole reply untyped, so the check reads the raw data key.
        val response = Mono.from(client.executeNative(statement, mapOf("id" to "abc"), Map::class.java)).block()!!

        // The id variable reaches insights as identity and returns as reference.
        assertEquals(mapOf("insights" to mapOf("classify" to mapOf("reference" to "abc"))), response["data"])
    }

    @Test
    fun `a wrong secret is refused and a missing one stops the build`() {
        val wrong = RainClientBuilder.http(server.url).withApiKey("key").withSecret("wrong").build()
        val error = assertThrows(IllegalStateException::class.java) {
            Mono.from(wrong.execute(RainQueryRequest().apply { insights("identity") { classify("x") } })).block()
        }
        // A bad signature gets a 401 from the server, and HttpTransport turns any status of 400 or
        // above into an IllegalStateException naming it.
        assertTrue(error.message!!.contains("401"), error.message)

        // Expects the Kotlin exception for reading an unset lateinit property when withSecret is
        // never called.
        assertThrows(UninitializedPropertyAccessException::class.java) {
            RainClientBuilder.http(server.url).withApiKey("key").build()
        }
    }
}
