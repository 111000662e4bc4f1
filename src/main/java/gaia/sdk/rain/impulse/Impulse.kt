/*
 * Abstract base that stores the identity, client and user ids passed up by each impulse subclass.
 */
package gaia.sdk.rain.impulse

abstract class Impulse(
    open var identityId: String,
    open val clientId: String,
    open val userId: String
)
