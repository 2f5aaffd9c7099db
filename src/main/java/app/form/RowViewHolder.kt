/*
 * A RecyclerView holder that keeps the ItemTextPairBinding for its row view.
 */
package app.form

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemTextPairBinding

class RowViewHolder(val binding: ItemTextPairBinding) : RecyclerView.ViewHolder(binding.root)
