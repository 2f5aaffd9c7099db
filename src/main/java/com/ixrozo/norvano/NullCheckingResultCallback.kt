package com.ixrozo.norvano

import app.model2.ProductBatch

private class NullCheckingResultCallback(
    private val callback: (ProductBatch?, AppError?) -> Unit
) {
    /**
     * A null batch passes through with its error; a batch without a subtype has any incoming error
     * replaced by NoDataError.
     */
    fun onResult(batch: ProductBatch?, error: AppError?) {
        // A batch without a subtype is reported as missing data
        if (batch != null && batch.subtype == null) {
            callback(null, AppError.NoDataError())
        } else {
            callback(batch, error)
        }
    }
}
