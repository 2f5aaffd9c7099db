/*
 * Connects the activity to a custom tabs service and opens URLs through one shared intent builder.
 * bindService picks a package among the browsable http handlers that also provide a custom tabs
 * service, and binds with this object as the connection. On connect the client is warmed up and a
 * new session is set on the builder, so only tabs launched after that use the session.
 */
package com.ixrozo.norvano

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

class CustomTabsHelper(private val activity: Activity): CustomTabsServiceConnection() {


    private var builder = CustomTabsIntent.Builder()

    private fun queryCustomTabsResolvers(): List<ResolveInfo> {

        val pm = activity.packageManager

        // A browsable view intent with the http scheme lists the installed apps that handle web
        // links.
        val intent = Intent().setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))

        val activities = pm.queryIntentActivities(intent, 0)

        val customTabsApps: MutableList<ResolveInfo> = mutableListOf()

        // Keeps only the handlers whose package also resolves the custom tabs service action, in
        // query order.
        for (info in activities) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.`package` = info.activityInfo.packageName

            if (pm.resolveService(serviceIntent, 0) != null) {
                customTabsApps.add(info)
            }
        }

        return customTabsApps
    }

    /**
     * Chooses the best candidate for handling the custom tabs intent.
     *
     * @return The package name recommended to use for connecting to custom tabs related components.
     */
    private fun choosePackage(): String? {

        val packages = queryCustomTabsResolvers()

        if (packages.isEmpty())
            return null

        // A match for this package wins over list order; otherwise the first candidate is used.
        val idx = packages.indexOfFirst { it.activityInfo.packageName == "com.android.chrome" }

        if (idx != -1)
            return "com.android.chrome"

        return packages.firstOrNull()?.activityInfo?.packageName
    }

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {

        client.warmup(0L)

        // If no session can be created, the builder stays without one.
        val session = client.newSession(null) ?: return

        builder.setSession(session)
    }

    fun bindService(): Boolean {

        val packageName = choosePackage() ?: return false

        return CustomTabsClient.bindCustomTabsService(activity, packageName, this)
    }

    fun launchUrl(url: String) {

        val tabsIntent = builder.build()

        tabsIntent.launchUrl(activity, Uri.parse(url))
    }

    override fun onServiceDisconnected(name: ComponentName?) { }

    fun interface UrlListener {

        fun onUrl(url: String)
    }

    companion object
}
