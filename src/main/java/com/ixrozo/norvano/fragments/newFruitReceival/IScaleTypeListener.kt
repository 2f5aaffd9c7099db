/*
 * Exposes a scale type id and whether that scale type is enabled.
 */
package com.ixrozo.norvano.fragments.newFruitReceival

interface IScaleTypeListener {
    val scaleTypeId : Int
    val isScaleTypeEnabled : Boolean
}
