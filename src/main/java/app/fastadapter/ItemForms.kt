package app.fastadapter

import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ModelAdapter

/*
 * FastAdapter calls in the forms the pages use (the builder-style forms of its earlier versions),
 * each doing what the current member does.
 */

/** Sets the item's identifier and returns the item. */
fun <T : IItem<*>> T.withIdentifier(identifier: Long): T = apply { this.identifier = identifier }

fun <M, I : IItem<*>> ModelAdapter<M, I>.getAdapterItems(): List<I> = adapterItems

fun <M, I : IItem<*>> ModelAdapter<M, I>.removeAt(position: Int): ModelAdapter<M, I> = remove(position)

/** The row's model. */
fun <M> com.mikepenz.fastadapter.items.ModelAbstractItem<M, *>.h(): M = model

/** The number of rows. */
fun <M, I : IItem<*>> ModelAdapter<M, I>.h(): Int = adapterItemCount

/** The row at [position]. */
fun <M, I : IItem<*>> ModelAdapter<M, I>.i(position: Int): I? = getAdapterItem(position)

/** Adds a row. */
fun <M, I : IItem<*>> ModelAdapter<M, I>.p(item: M): ModelAdapter<M, I> = add(item)

/** Sets the item's identifier and returns the item. */
fun <T : IItem<*>> T.C(identifier: Long): T = withIdentifier(identifier)

/** Rebinds the row at [position]. */
fun com.mikepenz.fastadapter.FastAdapter<*>.C(position: Int) = notifyAdapterItemChanged(position)

/** Sets the row click listener. */
fun <I : com.mikepenz.fastadapter.GenericItem> com.mikepenz.fastadapter.FastAdapter<I>.P(
    listener: (android.view.View?, com.mikepenz.fastadapter.IAdapter<I>, I, Int) -> Boolean
) {
    onClickListener = listener
}
