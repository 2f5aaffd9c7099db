package com.ixrozo.norvano.model.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One onboarding page: its picture, title and text. */
@Parcelize
data class OnBoardingPageData(val image: Int, val title: String, val description: String) : Parcelable
