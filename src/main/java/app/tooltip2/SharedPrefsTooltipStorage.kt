package app.tooltip2

import com.ixrozo.norvano.AppScreen
import prefs.KeyValueStore

/**
 * KeyValueStore-backed implementation of [TooltipStorage].
 *
 * @param sharedPrefsHelper KeyValueStore holding the displayed tooltips
 */
class SharedPrefsTooltipStorage(
    private val sharedPrefsHelper: KeyValueStore
) : TooltipStorage {

    /**
     * Only enum names are stored, so renaming an AppScreen entry makes its saved value unreadable
     * and that tooltip shows again.
     */
    override fun saveTooltips(tooltips: Set<AppScreen>) {
        val tooltipNames = tooltips.map { it.name }
        sharedPrefsHelper.setStringSet("DisplayedTooltips", tooltipNames.toSet())
    }

    override fun loadTooltips(): Set<AppScreen> {
        // Returns an empty set when nothing has been saved yet.
        val tooltipNames = sharedPrefsHelper.getStringSet("DisplayedTooltips", emptySet<String>())
        // Stored names that no longer match an entry are skipped
        return tooltipNames.mapNotNull { name ->
            try {
                // valueOf throws for a name with no matching entry.
                AppScreen.valueOf(name)
            } catch (e: Exception) {
                null
            }
        }.toSet()
    }

}
