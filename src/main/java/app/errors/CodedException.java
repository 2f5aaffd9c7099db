package app.errors;

import d5.r_2;

/**
 * Checked exception carrying an integer code beside its message. The code is fixed at
 * construction.
 */
public class CodedException extends Exception{
    private final int code;

    public CodedException(String message, int code) {
        super(r_2.g(message, "Provided message must not be empty."));
        this.code = code;
    }

    public int getCode() { return this.code;}

    /**
     * Same as the two-argument constructor, but also keeps the cause.
     */
    public CodedException(String message, int code, Throwable cause) {
        super(r_2.g(message, "Provided message must not be empty."), cause);
        this.code = code;
    }
}
