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
