/*
 * Suspends while it collects the assessment flow for the note's id through ActionStateCollector,
 * which drives the loader, the error message and the success callback for each emitted state.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import loading.LoadingIndicator
import app.data.instance
import app.permission.instance
import app.analytics2.instance
import com.ixrozo.norvano.instance

suspend fun loadNoteCoroutine(
    config: NorvanoNoteFragment.Config,
    loader: LoadingIndicator,
    activity: BlockActivity,
    onSuccess: () -> Unit
) = ApiClient.instance.getBlockAssessment(config.noteId).collect(
    ActionStateCollector(loader, activity, onSuccess)
)
