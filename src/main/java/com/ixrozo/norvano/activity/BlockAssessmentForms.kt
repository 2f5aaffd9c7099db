package com.ixrozo.norvano.activity

import app.model2.BlockAssessmentCreated
import app.model2.Task

/** An operation's attachment, as the add-assessment screen names it. */
typealias OperationAttachment = Task

/** The id of a created block assessment, from ApiClient.createBlockAssessment's result. */
internal val Any.assessmentId: Int?
    get() = (this as? BlockAssessmentCreated)?.assessmentId

/** An operation's attachments are kept in a mutable list (see OperationBaseScreen). */
internal fun List<Task>.clear() = (this as MutableList<Task>).clear()
