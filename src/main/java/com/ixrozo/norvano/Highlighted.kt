package com.ixrozo.norvano

/** A code set apart in a message, in quotes. */
fun highlighted(text: String): String = "\"$text\""
