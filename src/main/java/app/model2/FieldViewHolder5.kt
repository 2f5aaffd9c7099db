/*
 * Base RecyclerView holder for field rows that also implements FieldRenderer and fixes its
 * ViewMode, FullSize by default, at construction.
 */
package app.model2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class FieldViewHolder5(view: View, viewMode: ViewMode = ViewMode.FullSize) : RecyclerView.ViewHolder(view), FieldRenderer {

    enum class FocusState { Normal, Shrunk }

    enum class ViewMode { FullSize, Compact }
    val viewMode: ViewMode = viewMode
}
