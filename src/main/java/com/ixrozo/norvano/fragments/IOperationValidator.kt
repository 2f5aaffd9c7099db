package com.ixrozo.norvano.fragments

//Implement this interface when you would like to validate something before you can continue
interface IOperationValidator {
    fun getErrorCount(): Int
    fun isValid(): Boolean
    /**
     * The defaults do nothing, so validate never calls its callback unless it is overridden.
     */
    fun validate(callback: () -> Unit) {}
    fun showErrors(): Unit {}
    fun resetValidation(): Unit {}
    fun showInvalidReviewStatus(): Unit {}
}
