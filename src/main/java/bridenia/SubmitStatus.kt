package bridenia

/**
 * How a lab request is saved: kept as a draft, submitted, or a submitted one corrected. The server
 * gets apiValue as the request's requestState; parcels keep the constant's name.
 */
enum class SubmitStatus(val apiValue: String) {
    Draft("DRAFT"),
    Submit("SUBMIT"),
    Correct("CORRECT")
}
