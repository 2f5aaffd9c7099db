package app.model2

import app.lot.LotAmount

/** What a lot-selection field holds: the lots picked with their amounts, and where they lie. */
class LotAmountDetails {
    val amounts: MutableList<LotAmount> = mutableListOf()
    var area: String? = null
    var bay: String? = null
}
