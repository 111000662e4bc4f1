/*
 * Jackson maps the JSON response onto these nested data classes, and every property is nullable.
 * The path data.insights.classify holds qualifier, reference and score, the same fields that
 * classify requests in the query builder. The logs and errors fields sit beside data at the top
 * level.
 */
package gaia.sdk.rain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RainQueryResponse @JsonCreator constructor(

    @JsonProperty("data")
    val data: Data?,

    @JsonProperty("logs")
    val logs: Map<String, List<String>>?,

    @JsonProperty("errors")
    val errors: List<String>?
) {

    data class Data @JsonCreator constructor(

        @JsonProperty("insights")
        val insights: Insights?
    )

    data class Insights @JsonCreator constructor(

        @JsonProperty("classify")
        val classify: Classify?
    )

    data class Classify @JsonCreator constructor(

        @JsonProperty("qualifier")
        val qualifier: String?,

        @JsonProperty("reference")
        val reference: String?,

        @JsonProperty("score")
        val score: Float?
    )
}
