package com.ixrozo.norvano

import app.stock.Stock

private class NullCheckingDataCallback(
    private val callback: (Stock?, AppError?) -> Unit
) {
    /**
     * A null stock passes through with its error; a stock without details has any incoming error
     * replaced by NoDataError.
     */
    fun onResult(stock: Stock?, error: AppError?) {
        // A stock without details is reported as missing data
        if (stock != null && stock.details() == null) {
            callback(null, AppError.NoDataError())
        } else {
            callback(stock, error)
        }
    }
}
