package com.ixrozo.norvano.activity

import android.content.Context
import com.ixrozo.norvano.fragments.NorvanoNoteFragment

/** The services the block screen reaches from its context. */
class AppServices {
    val noteStore = BlockNoteStore()
}

private val appServices = AppServices()

fun Context.getAppServices(): AppServices = appServices

/**
 * Saves a block-history note: the edited text goes into the block's history entry, which is then
 * submitted with no warnings confirmed yet (BlockActivity.onExceptionsConfirmed).
 */
class BlockNoteStore {
    suspend fun saveNote(config: NorvanoNoteFragment.Config, host: BlockActivity) {
        host.onNoteConfigSaved(config)
        host.onExceptionsConfirmed(emptySet())
    }
}
