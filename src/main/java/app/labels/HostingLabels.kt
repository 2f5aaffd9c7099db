/*
 * Gives each HostingType its snake_case label, for example "self_hosted".
 */
package app.labels

import app.model2.HostingType

fun HostingType.toLabel(): String = when (this) {
    HostingType.SelfHosted -> "self_hosted"
    HostingType.CloudHosted -> "cloud_hosted"
}
