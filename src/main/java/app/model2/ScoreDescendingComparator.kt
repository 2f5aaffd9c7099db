/*
 * Orders FieldFlag entries by value from highest to lowest, by swapping the arguments to
 * compareValues.
 */
package app.model2

import com.ixrozo.norvano.DialogHelper
import java.util.Comparator

class ScoreDescendingComparator: Comparator<DialogHelper.FieldFlag> {
    override fun compare(first: DialogHelper.FieldFlag , second: DialogHelper.FieldFlag): Int = compareValues(second.value, first.value)
}
