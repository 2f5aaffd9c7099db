package com.ixrozo.norvano

import A4.v_2
import D4.m_2

internal object RequestTimeoutConfigurer {
    fun applyTimeouts(req: v_2): v_2 {
        // m_2 requests get a longer timeout than the others
        val timeout = if (req is m_2) 60000 else 30000
        // n and k always receive the same value: 60000 or 30000.
        return req.n(timeout).k(timeout)
    }
}
