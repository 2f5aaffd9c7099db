/*
 * Two singleton error kinds for dip lookups: Unavailable and Invalid.
 */
package com.ixrozo.norvano

sealed class DipLookupError : Error() {
  object Unavailable : DipLookupError()
  object Invalid : DipLookupError()
}
