package com.ixrozo.norvano

/**
 * The name the additive details request gives its failure: the AppError of the request.
 */
typealias AdditiveEntry = AppError
