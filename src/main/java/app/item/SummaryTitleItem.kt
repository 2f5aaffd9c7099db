/*
 * Summary header item that pairs a drawable with a section type; the type's label resolves to a
 * localized string through ResourceUtils.
 */
package app.item

import androidx.annotation.DrawableRes
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils

data class SummaryTitleItem(@DrawableRes val imageRes: Int, val type: SummaryType) {
    enum class SummaryType {
        Details,
        Composition,
        Vessels;

        /**
         * The when is exhaustive, so adding a type requires a matching label branch.
         */
        fun getLabel() =
                when (this) {
                    Details -> ResourceUtils.getString(R.string.details)
                    Composition -> ResourceUtils.getString(R.string.composition)
                    Vessels -> ResourceUtils.getString(R.string.vessels)
                }
    }
}
