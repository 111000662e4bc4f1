package gaia.sdk.rain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A mutation response object containing the information and logs of the results
 *
 * @param data      The data section of the response
 * @param logs      The logs section of the response containing logs (if any) for each subgraph
 * @param errors    A list of errors (if any)
 */
data class RainMutationResponse @JsonCreator constructor(

        @JsonProperty("data")
        val data: Data?,

        @JsonProperty("logs")
        val logs: Map<String, List<String>>?,

        @JsonProperty("errors")
        val errors: List<String>?
) {

    /**
     * Each flag is null unless that handler ran in the mutation, so a request that used only some
     * impulse types leaves the rest null.
     */
    data class Data @JsonCreator constructor(

            @JsonProperty("handleUtterance")
            val handleUtterance: Boolean?,

            @JsonProperty("handleButton")
            val handleButton: Boolean?,

            @JsonProperty("handleSubmit")
            val handleSubmit: Boolean?,

            @JsonProperty("handleSuggestion")
            val handleSuggestion: Boolean?,

            @JsonProperty("handleReception")
            val handleReception: Boolean?
    )
}
