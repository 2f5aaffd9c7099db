package com.ixrozo.norvano.ui.prinoZa.bralaZa

// Returns the given value unchanged.
internal val IndexBoxerA: (Int) -> Int = { it }
