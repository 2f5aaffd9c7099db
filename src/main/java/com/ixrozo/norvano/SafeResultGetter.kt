package com.ixrozo.norvano

/**
 * Deserializes the response, yielding null when that fails.
 */
private class SafeResultGetter(val response: A4.A_2) : ()-> E4.a_2? { override fun invoke(): E4.a_2? { return try { E4.b_2.a().a(response) } catch (e: Exception) { null } } }
