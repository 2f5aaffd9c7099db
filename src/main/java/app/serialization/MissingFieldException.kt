package app.serialization

/**
 * Thrown when non-optional fields of a type with a serial name are missing.
 */
public class MissingFieldException : j_2
{
    /**
     * The names of the missing fields.
     */
    public val missingFields: List<String>

    // With one field the message names it alone. Any other count, including zero, uses the list
    // form, e.g. "[a, b]".
    public constructor(missingFields: List<String>, serialName: String) :
        this(
            missingFields,
            if (missingFields.size == 1)
            {
                "Field '${missingFields[0]}' is required for type with serial name '$serialName', but it was missing"
            } else
            {
                "Fields $missingFields are required for type with serial name '$serialName', but they were missing"
            },
            null
        )

    // missingFields is stored as given; message and cause may be null.
    public constructor(missingFields: List<String>, message: String?, cause: Throwable?) : super(message, cause)
    {
        this.missingFields = missingFields
    }
}
