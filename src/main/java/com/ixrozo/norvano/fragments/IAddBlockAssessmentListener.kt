/*
 * Declares a host that supplies one block assessment as BlockHistoryDetails.
 */
package com.ixrozo.norvano.fragments

import app.history.model.BlockHistoryDetails

interface IAddBlockAssessmentListener {
    /**
     * The block assessment.
     */
    val assessment: BlockHistoryDetails
}
