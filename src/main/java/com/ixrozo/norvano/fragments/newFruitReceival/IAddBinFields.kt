package com.ixrozo.norvano.fragments.newFruitReceival

/**
 * Represents the state of the bin table
 */
interface IAddBinFields {
    fun getBins() : List<BinState>
    fun getGrossWeight() : Double
    fun getNetWeight() : Double
    fun getBinName() : String
    fun getBinCode() : String
    /**
     * Gross, tare and net weights are always set together in one call.
     */
    fun setWeights(grossWeight: Double, tareWeight: Double, netWeight : Double)
}
