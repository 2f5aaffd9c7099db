/*
 * Joins every address line from index zero through maxAddressLineIndex with single spaces,
 * treating null lines as empty; formatAddressOf exposes the same result as a plain function.
 */
package app.form

import android.location.Address

fun Address.formatAddress(): String {
    var outputString = ""
    if (0 <= maxAddressLineIndex) {
        var i = 0
        while (true) {
            outputString += getAddressLine(i).orEmpty()
            if(i != maxAddressLineIndex) {
                outputString += " "
            }
            if (i == maxAddressLineIndex) {
                break
            }
            i++
        }
    }
    return outputString
}

@JvmName("formatAddressOf")
fun formatAddress(address: Address): String = address.formatAddress()
