/*
 * Collects navigation settings through setters and lambda blocks and turns them into NavOptions in
 * build. anim writes to the shared builder at once, while single-top, restore-state and pop-up
 * settings are kept in fields and applied only in build, so these calls can come in any order
 * before build.
 */
package app.navigation

class NavOptionsDsl {

    private var launchSingleTop: Boolean = false

    private var restoreState: Boolean = false

    private var popUpToRoute: String? = null

    /**
     * build passes this value as the destination id whenever no route is stored.
     */
    private var popUpToId: Int = -1

    private var popUpToInclusive = false

    private var popUpToSaveState = false

    private val optionsBuilder = NavOptions.Builder()

    fun setLaunchSingleTop(launchSingleTop: Boolean) {
        this.launchSingleTop = launchSingleTop
    }

    fun setRestoreState(restoreState: Boolean) {
        this.restoreState = restoreState
    }

    /**
     * A blank route fails with IllegalArgumentException; a null route leaves the stored route and
     * inclusive flag untouched.
     */
    private fun setPopUpToRoute(route: String?) {
        if (route != null) {
            require(route.isNotBlank()) {
                "Cannot pop up to an empty route"
            }

            this.popUpToRoute = route
            this.popUpToInclusive = false
        }
    }

    /**
     * Setting an id clears inclusive but keeps any earlier saveState, so calling this after
     * popUpTo drops inclusive=true while saveState=true remains.
     */
    fun setPopUpToId(id: Int) {
        this.popUpToId = id
        this.popUpToInclusive = false
    }

    /**
     * The Booking flags are read only after the block returns, so whatever the block sets last is
     * what is stored.
     */
    fun popUpTo(id: Int, popUpToBuilder: (Booking) -> Unit) {
        setPopUpToId(id)
        setPopUpToRoute(null)
        val booking = Booking()
        popUpToBuilder.invoke(booking)
        popUpToInclusive = booking.isInclusive()
        popUpToSaveState = booking.isSaveState()
    }

    /**
     * Each call overwrites all four animations on the builder with the AnimBuilder's values after
     * the block runs.
     */
    fun anim(animBuilder: (AnimBuilder) -> Unit) {
        val animBuilderInstance = AnimBuilder()
        animBuilder.invoke(animBuilderInstance)
        optionsBuilder
            .setEnterAnim(animBuilderInstance.enter)
            .setExitAnim(animBuilderInstance.exit)
            .setPopEnterAnim(animBuilderInstance.popEnter)
            .setPopExitAnim(animBuilderInstance.popExit)
    }

    fun build() = optionsBuilder
        .setLaunchSingleTop(launchSingleTop)
        .setRestoreState(restoreState)
        .apply {
            // A route target takes precedence over a destination id.
            if (popUpToRoute != null) {
                setPopUpTo(route = popUpToRoute!!, inclusive = popUpToInclusive, saveState = popUpToSaveState)
            } else {
                setPopUpTo(destinationId = popUpToId, inclusive = popUpToInclusive, saveState = popUpToSaveState)
            }
        }
        .build()
}
