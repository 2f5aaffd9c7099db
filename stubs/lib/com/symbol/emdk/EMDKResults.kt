// Stand-in for Zebra's EMDKResults (see EMDKManager.kt).
package com.symbol.emdk

class EMDKResults(val statusCode: STATUS_CODE) {
    enum class STATUS_CODE { SUCCESS }
}
