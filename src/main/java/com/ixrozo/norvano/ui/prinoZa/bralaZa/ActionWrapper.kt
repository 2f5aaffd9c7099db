package com.ixrozo.norvano.ui.prinoZa.bralaZa

// Wraps an action in a new () -> Unit lambda that forwards to it.
internal fun ActionWrapper(action: () -> Unit): () -> Unit = { action() }
