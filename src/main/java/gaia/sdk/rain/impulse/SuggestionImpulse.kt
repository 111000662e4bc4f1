package gaia.sdk.rain.impulse

/**
 * Impulse that carries a string-keyed map of attributes together with the three shared ids.
 */
class SuggestionImpulse(
    override var identityId: String,
    override var clientId: String,
    override var userId: String,
    var attributes: Map<String, Any>
) : Impulse(identityId, clientId, userId)
