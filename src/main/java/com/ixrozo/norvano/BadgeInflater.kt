/*
 * Builds a new TextViewBinding on every call, inflated with the badge's context and attached to
 * the badge as its parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.TextViewBinding

internal class BadgeInflater(private val badge: Badge) : () -> TextViewBinding {
  override fun invoke(): TextViewBinding {
    val inflater = LayoutInflater.from(badge.context)
    return TextViewBinding.inflate(inflater, badge, true)
  }
}
