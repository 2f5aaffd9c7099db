package app.item

import androidx.annotation.DrawableRes
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString

data class SummaryTitleItem(@DrawableRes val imageRes: Int, val type: SummaryType) {
    enum class SummaryType {
        Details,
        Composition,
        Vessels;

        /**
         * The exhaustive when means a new SummaryType will not compile without a label. The label
         * is looked up on each call.
         */
        fun getLabel() =
                when (this) {
                    Details -> getLocalizedString(R.string.details)
                    Composition -> getLocalizedString(R.string.composition)
                    Vessels -> getLocalizedString(R.string.vessels)
                }
    }
}
