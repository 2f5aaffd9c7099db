/*
 * Supplies the map padding dimension from app resources, truncated to whole pixels.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.App
import com.ixrozo.norvano.R

object DimensionProvider : () -> Int {
    override fun invoke(): Int =
        App.compositionRoot.resources.getDimension(R.dimen.map_padding).toInt()
}
