package com.ixrozo.norvano.adapters

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.pager.DynamicPagerAdapter

/** The onboarding screen's pages: the app's pager adapter of added fragments. */
class OnBoardingPagerAdapter(activity: FragmentActivity, fragmentManager: FragmentManager) :
    DynamicPagerAdapter(activity, fragmentManager)
