package com.ixrozo.norvano

import com.ixrozo.norvano.activity.DataHolder

/**
 * The state the screens keep for the session (their configs in DataHolder).
 */
class SessionStateHolder private constructor() {
    companion object {
        fun reset() = DataHolder.clearAll()
    }
}
