package bralaza

/**
 * The pages of the move screen's pager, in page order.
 */
enum class BarrelStore { UnmovedBarrels, MovedBarrels }
