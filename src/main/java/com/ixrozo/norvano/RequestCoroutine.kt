/*
 * Suspends until a Fuel request finishes, then returns the response body as converted by the given
 * Deserializable.
 */
package com.ixrozo.norvano

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.await
import kotlinx.coroutines.CoroutineScope

private suspend fun <T : Any> CoroutineScope.requestCoroutine(request: Request, converter: Deserializable<T>): T = request.await(converter)
