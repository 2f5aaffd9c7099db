package com.ixrozo.norvano

import java.text.DecimalFormat

/**
 * A volume as the barrel lists show it: up to two decimals, none when whole ("225", "220.5").
 */
fun formatVolume(volume: Double): String = DecimalFormat("0.##").format(volume)
