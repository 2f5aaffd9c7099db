/*
 * Outcome of resolving a stored token: skipped, or rejected with an emptiness flag.
 */
package app.auth

sealed class TokenResult {
  object Skipped : TokenResult()
  class Rejected(val isEmpty: Boolean) : TokenResult()
}
