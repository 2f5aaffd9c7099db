/*
 * Maps the Typed case of TypeWrapper to the fixed label "qr".
 */
package app.labels

import app.model2.TypeWrapper

fun TypeWrapper.toLabel(): String = when (this) {
    is TypeWrapper.Typed -> "qr"
}
