/*
 * Row description for a scale choice: icons, texts and operation mode.
 */
package app.scale

import app.model2.Operation2

data class ScaleType(val leftIcon: Int, val title: String, val subText: String, val rightIcon: Int, val fruitReceivalScaleType: Operation2.OperationMode)
