package gaia.sdk.rain.impulse

/**
 * Impulse that carries one string payload alongside the identity, client and user ids.
 */
class UtteranceImpulse(
    override var identityId: String,
    override var clientId: String,
    override var userId: String,
    var payload: String
) : Impulse(identityId, clientId, userId)
