package com.ixrozo.norvano.ui.prinoZa.bralaZa

import androidx.compose.ui.unit.Density
import app.ui.theme.Dimens

// Initial vertical offset, in pixels, of a barrel row sliding in.
internal fun UnmovedIdLookup(density: Density): (Int) -> Int = { with(density) { Dimens.negativeTitle.roundToPx() } }
