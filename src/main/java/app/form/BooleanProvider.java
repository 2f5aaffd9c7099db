/*
 * A single query that reports availability as a boolean.
 */
package app.form;

public interface BooleanProvider {
    boolean isAvailable();
}
