/*
 * Holds an image resource id and an alpha for a top bar, with alpha defaulting to 0.4.
 */
package app.loadup

data class WineLoadTopBar(
     val imageRes : Int,
     val alpha : Float = 0.4f
)
