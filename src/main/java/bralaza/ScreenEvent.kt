package bralaza

/**
 * Which top bar the move screen shows: selecting barrels, or the submit summary over it.
 */
enum class ScreenEvent { BralaZa, Submit }
