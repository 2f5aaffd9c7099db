package com.ixrozo.norvano

/** The single ApiClient, under the name some callers reach it by. */
val ApiClient.instance: ApiClient get() = this
