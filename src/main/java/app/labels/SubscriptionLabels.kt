/*
 * Maps each BillingType of SubscriptionInfo to "trial" or "paid".
 */
package app.labels

import app.model2.SubscriptionInfo

fun SubscriptionInfo.BillingType.toLabel(): String = when(this) {
    SubscriptionInfo.BillingType.Trial -> "trial"
    SubscriptionInfo.BillingType.Paid -> "paid"
}
