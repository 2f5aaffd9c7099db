package com.ixrozo.norvano

import A4.a
import A4.i_2
import A4.v_2
import kotlinx.coroutines.CoroutineScope

/**
 * The result type T comes from the converter, and the whole call is handed to request.a.
 */
private suspend fun <T : Any> CoroutineScope.requestCoroutine(request: v_2, converter: i_2<T>): T = request.a(converter)
