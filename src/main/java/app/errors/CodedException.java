/*
 * Pairs an error message with an integer code that callers read back through getCode. Both
 * constructors pass the message through Preconditions.checkNotEmpty before the superclass stores
 * it, so an empty message is rejected.
 */
package app.errors;

import com.google.android.gms.common.internal.Preconditions;

public class CodedException extends Exception{
    private final int code;

    public CodedException(String message, int code) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
        this.code = code;
    }

    public int getCode() { return this.code;}

    public CodedException(String message, int code, Throwable cause) {
        super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
        this.code = code;
    }
}
