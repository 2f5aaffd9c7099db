package com.ixrozo.norvano.fragments

import app.history.model.BlockHistoryDetails

interface IBlockAssessmentHistoryFragmentListener {

    /**
     * Receives the chosen assessment. Refresh requests arrive separately through onHistoryRefresh.
     */
    fun onAssessmentSelected(assessment: BlockHistoryDetails)


    /** Called to refresh the history. */
    fun onHistoryRefresh()
}
