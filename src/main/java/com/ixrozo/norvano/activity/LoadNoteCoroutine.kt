package com.ixrozo.norvano.activity

import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import loading.LoadingIndicator

/**
 * Suspends until the assessment flow completes; each emission goes through ActionStateCollector.
 */
suspend fun loadNoteCoroutine(
    config: NorvanoNoteFragment.Config,
    loader: LoadingIndicator,
    activity: BlockActivity,
    onSuccess: () -> Unit
) = ApiClient.getBlockAssessment(config.noteId).collect(
    ActionStateCollector(loader, activity, onSuccess)
)
