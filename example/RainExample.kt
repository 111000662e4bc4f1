/*
 * Sends one Rain mutation and then one query from the command line: an utterance impulse, then a
 * classify of the same text, with each reply printed.
 */
package example

import gaia.sdk.rain.RainClientBuilder
import gaia.sdk.rain.RainMutationRequest
import gaia.sdk.rain.RainQueryRequest
import gaia.sdk.rain.impulse.UtteranceImpulse
import reactor.core.publisher.Mono

/**
 * Arguments: the endpoint URL, the API key and the secret.
 */
fun main(args: Array<String>) {
    val client = RainClientBuilder.http(args[0]).withApiKey(args[1]).withSecret(args[2]).build()

    val mutation = RainMutationRequest()
            .withUtteranceImpulse(UtteranceImpulse("identity", "client", "user", "Hello Rain"))
    // block() waits for each reply, so the query goes out only after the mutation has answered.
    println(Mono.from(client.execute(mutation)).block())

    val query = RainQueryRequest().apply { insights("identity") { classify("Hello Rain") } }
    println(Mono.from(client.execute(query)).block())
}
