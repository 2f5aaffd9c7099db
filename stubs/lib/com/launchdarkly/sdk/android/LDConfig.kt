// Stand-in for LaunchDarkly's Android LDConfig (see LDClient.kt): the client's settings.
package com.launchdarkly.sdk.android

class LDConfig private constructor(val mobileKey: String?) {
    class Builder {
        private var mobileKey: String? = null

        fun mobileKey(mobileKey: String): Builder = apply { this.mobileKey = mobileKey }

        fun build(): LDConfig = LDConfig(mobileKey)
    }
}
