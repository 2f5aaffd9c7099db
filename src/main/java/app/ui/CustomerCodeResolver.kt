/*
 * Classifies a customer entry as either an API URL or a plain customer code, then maps that class
 * to a hosting type: URLs mean self-hosted and everything else means cloud-hosted.
 */
package app.ui

import app.model2.CustomerInputType
import app.model2.HostingType
import java.net.MalformedURLException
import java.net.URL

object CustomerCodeResolver {

    fun detectInputType(
        customerCode: String,
    ): CustomerInputType {
        // Any string java.net.URL rejects, such as "ACME42" with no scheme, counts as a customer
        // code.
        val url = try {
            URL(customerCode)
        } catch (e: MalformedURLException) {
            null
        }

        return if(url != null && url.protocol.startsWith("http", true)) {
            CustomerInputType.ApiURL
        } else {
            CustomerInputType.CustomerCode
        }
    }

    fun getHostingMode(
        customerCode: String
    ): HostingType {
        return when (detectInputType(customerCode)) {
            CustomerInputType.CustomerCode -> HostingType.CloudHosted
            CustomerInputType.ApiURL -> HostingType.SelfHosted
        }
    }
}
