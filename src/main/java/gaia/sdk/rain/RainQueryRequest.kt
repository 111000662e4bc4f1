/*
 * Builds a GraphQL query from builder calls: each insights call adds a field that points to a
 * numbered variable, then stores that variable's value and its declared type. The header and body
 * getters turn these maps and the field list into strings. The counter keeps variable names unique
 * across calls on one request.
 */
package gaia.sdk.rain

import java.util.concurrent.atomic.AtomicInteger

class RainQueryRequest {

    val counter: AtomicInteger = AtomicInteger()

    val fields: ArrayList<String> = ArrayList()
    val impulseType: HashMap<String, String> = HashMap()
    val variables: HashMap<String, Any> = HashMap()

    /**
     * Each variable becomes "$name : Type"; for example, identity1 mapped to String! gives
     * "$identity1 : String!". The order follows HashMap iteration.
     */
    val header: String
        get() = impulseType.keys.map { "\$$it : ${impulseType[it]}" }.joinToString(", ")

    val body: String
        get() = fields.joinToString(" ")

    fun insights(identity: String, config: InsightsFields.() -> Unit) {
        // The first call yields identity1 and the second yields identity2, so values never collide
        // in the variables map.
        val variableName = "identity${counter.incrementAndGet()}"
        fields.add("insights(identity:\$$variableName) { ${InsightsFields().apply(config).joinToString(" ")} }")
        variables[variableName] = identity
        impulseType[variableName] = "String!"
    }

    class InsightsFields : ArrayList<String>() {

        fun classify(text: String) {
            // the text is inlined into the query, so it is escaped as a string literal
            val escaped = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace(Regex("[\\x00-\\x1f]")) { "\\u%04x".format(it.value[0].code) }
            add("classify(text:\"$escaped\") {qualifier reference score}")
        }
    }
}
