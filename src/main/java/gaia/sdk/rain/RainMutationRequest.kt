package gaia.sdk.rain

import gaia.sdk.rain.impulse.ButtonImpulse
import gaia.sdk.rain.impulse.ReceptionImpulse
import gaia.sdk.rain.impulse.SubmitImpulse
import gaia.sdk.rain.impulse.SuggestionImpulse
import gaia.sdk.rain.impulse.UtteranceImpulse
import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds a multi-impulse mutation; each impulse gets a unique variable name, and the header, body
 * and variables must stay in step under that name.
 */
@Suppress("MemberVisibilityCanBePrivate")
class RainMutationRequest {

    /**
     * The impulse counter
     */
    val counter = AtomicInteger()

    /**
     * List GraphQL statements for the various impulse types provided
     */
    val impulses = ArrayList<String>()

    /**
     * Map of impulse types used in the request
     */
    val impulseType = HashMap<String, String>()

    /**
     * Map of GraphQL statement variables
     */
    val variables = HashMap<String, Map<String, Any>>()

    /**
     * Add a new utterance impulse
     *
     * @param impulse       The utterance impulse
     *
     * @return This Rain mutation
     */
    fun withUtteranceImpulse(impulse: UtteranceImpulse): RainMutationRequest {

        // Numbering starts at 1, so the first impulse is $impulse1, the second $impulse2, and so
        // on; names never repeat within one request.
        val name = "impulse${counter.incrementAndGet()}"

        // The escaped dollar sign produces a GraphQL variable reference such as
        // "handleUtterance(impulse:$impulse1)".
        impulses.add("handleUtterance(impulse:\$$name)")

        // This maps the variable name to its declared GraphQL input type, which the header uses.
        impulseType[name] = "UtteranceImpulse"

        // The keys here must match the fields of the UtteranceImpulse input type; utterances send
        // payload where the other impulses send attributes.
        variables[name] = mapOf("identityId" to impulse.identityId,
                "clientId" to impulse.clientId,
                "userId" to impulse.userId,
                "payload" to impulse.payload)

        return this
    }

    /**
     * Adds a new button impulse
     *
     * @param impulse       The button impulse
     *
     * @return This Rain mutation
     */
    fun withButtonImpulse(impulse: ButtonImpulse): RainMutationRequest {

        val name = "impulse${counter.incrementAndGet()}"

        impulses.add("handleButton(impulse:\$$name)")

        impulseType[name] = "ButtonImpulse"

        variables[name] = mapOf("identityId" to impulse.identityId,
                "clientId" to impulse.clientId,
                "userId" to impulse.userId,
                "attributes" to impulse.attributes)

        return this
    }

    /**
     * Adds a new submit impulse
     *
     * @param impulse       The submit impulse
     *
     * @return This Rain mutation
     */
    fun withSubmitImpulse(impulse: SubmitImpulse): RainMutationRequest {

        val name = "impulse${counter.incrementAndGet()}"

        impulses.add("handleSubmit(impulse:\$$name)")

        impulseType[name] = "SubmitImpulse"

        variables[name] = mapOf("identityId" to impulse.identityId,
                "clientId" to impulse.clientId,
                "userId" to impulse.userId,
                "attributes" to impulse.attributes)

        return this
    }

    /**
     * Adds a new suggestion impulse
     *
     * @param impulse       The suggestion impulse
     *
     * @return This Rain mutation
     */
    fun withSuggestionImpulse(impulse: SuggestionImpulse): RainMutationRequest {

        val name = "impulse${counter.incrementAndGet()}"

        impulses.add("handleSuggestion(impulse:\$$name)")

        impulseType[name] = "SuggestionImpulse"

        variables[name] = mapOf("identityId" to impulse.identityId,
                "clientId" to impulse.clientId,
                "userId" to impulse.userId,
                "attributes" to impulse.attributes)

        return this
    }

    /**
     * Adds a new reception impulse
     *
     * @param impulse       The reception impulse
     *
     * @return This Rain mutation
     */
    fun withReceptionImpulse(impulse: ReceptionImpulse): RainMutationRequest {

        val name = "impulse${counter.incrementAndGet()}"

        impulses.add("handleReception(impulse:\$$name)")

        impulseType[name] = "ReceptionImpulse"

        variables[name] = mapOf("identityId" to impulse.identityId,
                "clientId" to impulse.clientId,
                "userId" to impulse.userId,
                "attributes" to impulse.attributes)

        return this
    }

    /**
     * Gets the GraphQL header for the request based on the provided impulse types
     *
     * @return The GraphQL header
     */
    val header: String
        get() = impulseType.keys
                .map { "\$$it : ${impulseType[it]}" }
                .joinToString(", ")

    /**
     * Gets the GraphQL body for the request based on the provided impulse types
     *
     * @return The GraphQL body
     */
    val body: String
        get() = impulses.joinToString(" ")
}
