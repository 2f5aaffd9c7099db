package com.ixrozo.norvano.model.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The onboarding screen's title and the texts of its two buttons (an empty text hides one). */
@Parcelize
data class OnBoardingData(val title: String, val firstButtonText: String, val secondButtonText: String) : Parcelable
