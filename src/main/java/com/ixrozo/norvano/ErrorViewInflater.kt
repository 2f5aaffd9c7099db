/*
 * Builds a new HeaderBinding2 on every call, inflated with the error view's context and attached
 * to that view as its parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.HeaderBinding2

internal class ErrorViewInflater(private val view: WorkOrdersErrorView) : () -> HeaderBinding2 {
  override fun invoke(): HeaderBinding2 {
    val inflater = LayoutInflater.from(view.context)
    return HeaderBinding2.inflate(inflater, view, true)
  }
}
