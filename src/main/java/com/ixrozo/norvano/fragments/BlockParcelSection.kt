/*
 * Builds one section of a block's parcel list from the block's selectionSet and tracks which of
 * its items are checked. The init block sets the items and the selectable, partial, hasInProgress
 * and flagged flags according to the SectionType, then computes allChecked. toggleItem later flips
 * an item's isChecked and keeps allChecked in step. The nested SectionType supplies each type's
 * label and its display colors, all read from the app context.
 */
package com.ixrozo.norvano.fragments

import androidx.core.content.ContextCompat
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import app.model2.Endpointed
import app.model2.VineyardBlock
import com.ixrozo.norvano.ResourceUtils

class BlockParcelSection(type: SectionType, block: VineyardBlock) {
    var sectionType: SectionType = type
    val selectable: Boolean
    val partial: Boolean
    val hasInProgress: Boolean
    var flagged: Boolean
    var items: List<Endpointed>
    var allChecked:Boolean

    init {
        val progress = block.selectionSet

        // Completed and Other share completedItems and the same flags.
        when (sectionType) {
            SectionType.InProgress -> {
                items = progress.inProgressItems
                selectable = false
                partial = false
                // For InProgress, hasInProgress and flagged both follow canResumeReceived.
                hasInProgress = progress.canResumeReceived
                flagged = progress.canResumeReceived
            }
            SectionType.Ready -> {
                items = progress.readyItems
                // Only a Ready section can be selectable, and only when block.canProcessFruit is
                // true.
                selectable = block.canProcessFruit
                partial = progress.canEditReceived
                hasInProgress = false
                flagged = false
            }
            SectionType.Completed, SectionType.Other -> {
                items = progress.completedItems
                selectable = false
                partial = progress.canEditReceived
                hasInProgress = false
                flagged = progress.canEditReceived
            }
        }
        // all() is true for an empty list, so an empty section starts with allChecked set.
        allChecked = items.all { it.isChecked }
    }

    /**
     * Out-of-range indexes and non-selectable sections are ignored. Unchecking an item clears
     * allChecked directly, while checking one rescans the list. For example, checking the third of
     * three items when two are already checked sets allChecked to true.
     */
    fun toggleItem(index: Int) {
        val item = items.getOrNull(index)
        if (this.selectable && item != null) {
            item.isChecked = !item.isChecked

            when (item.isChecked) {
                false -> allChecked = false
                true -> updateAllChecked()
            }
        }
    }

    private fun updateAllChecked() {
        allChecked = items.all { it.isChecked }
    }

    /**
     * Labels are resolved once, when the enum is first initialized, and are not looked up again
     * afterward.
     */
    enum class SectionType(val label: String) {
        InProgress(ResourceUtils.getStringRes(R.string.processing)),
        Ready(ResourceUtils.getStringRes(R.string.ready)),
        Completed(ResourceUtils.getStringRes(R.string.completed)),
        Other(ResourceUtils.getStringRes(R.string.other));

        fun getBackgroundColor(): Int {
            return when (this) {
                // InProgress and Ready share an orange background, but getIconColor gives Ready a
                // grey icon.
                InProgress, Ready -> ContextCompat.getColor(App.appContext, R.color.orange_500)
                Completed -> ContextCompat.getColor(App.appContext, R.color.green_500)
                Other -> ContextCompat.getColor(App.appContext, R.color.grey_500)
            }
        }

        fun getIconColor(): Int {
            return when (this) {
                InProgress -> ContextCompat.getColor(App.appContext, R.color.orange_500)
                Ready -> ContextCompat.getColor(App.appContext, R.color.grey_400)
                Completed -> ContextCompat.getColor(App.appContext, R.color.green_500)
                Other -> ContextCompat.getColor(App.appContext, R.color.grey_500)
            }
        }
        
        fun getTextColor():Int{
            return when(this){
                InProgress -> ContextCompat.getColor(App.appContext, R.color.orange_500)
                Ready -> ContextCompat.getColor(App.appContext, R.color.colorPrimaryDark)
                Completed -> ContextCompat.getColor(App.appContext, R.color.green_700)
                Other -> ContextCompat.getColor(App.appContext, R.color.grey_700)
            }
        }
    }
}
