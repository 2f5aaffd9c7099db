package com.ixrozo.norvano

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.UploadRequest

internal object RequestTimeoutConfigurer {
    fun applyTimeouts(req: Request): Request {
        // UploadRequest requests get a longer timeout than the others
        val timeout = if (req is UploadRequest) 60000 else 30000
        // timeout and timeoutRead always receive the same value: 60000 or 30000.
        return req.timeout(timeout).timeoutRead(timeout)
    }
}
