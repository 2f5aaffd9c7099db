/*
 * Runs a paged onboarding flow. OnBoardingLauncher builds an Intent holding one OnBoardingData and
 * a list of OnBoardingPageData, and onCreate reads both back through populateFromIntent. Each page
 * becomes an OnBoardingFragment in a lazily built pager adapter, and a dot ImageView per page is
 * added to the dots row. The activity listens to page changes so it can move the active dot. Back
 * press and the second button both end in finishOnboarding, which stores the onboarding version,
 * resets SessionStateHolder and finishes with result code 100.
 */
package com.ixrozo.norvano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrozo.norvano.AppSettings;
import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.BaseActivity;
import com.ixrozo.norvano.SpotlightActivity;
import com.ixrozo.norvano.R;
import com.ixrozo.norvano.NorvanoAppButton;
import com.ixrozo.norvano.ViewIds;
import com.ixrozo.norvano.adapters.OnBoardingPagerAdapter;
import com.ixrozo.norvano.fragments.OnBoardingFragment;
import com.ixrozo.norvano.model.onboarding.OnBoardingData;
import com.ixrozo.norvano.model.onboarding.OnBoardingPageData;
import com.ixrozo.norvano.SessionStateHolder;
import com.ixrozo.norvano.util.ContextUtils;
import com.ixrozo.norvano.VisibilityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OnBoardingActivity extends SpotlightActivity implements ViewPager.OnPageChangeListener {
   private HashMap _$_findViewCache;
   private final Lazy pagerAdapterLazy;
   public static final OnBoardingActivity.OnBoardingLauncher launcher;
   /**
    * Filled on first use by RequestCodeResolver, then cached for the life of the class.
    */
   private static final Lazy requestCodeLazy;
   /**
    * Dots are stored in page order, and onPageSelected relies on a dot's list index equalling its
    * page index.
    */
   private final ArrayList<ImageView> dotViews;

   /**
    * Static bridge that lets the anonymous click listener reach the private finishOnboarding.
    */
   public static final void skipOnBoarding(OnBoardingActivity activity) {
      activity.finishOnboarding();
   }

   static {
      launcher = new OnBoardingActivity.OnBoardingLauncher((DefaultConstructorMarker)null);
      requestCodeLazy = LazyKt.lazy(RequestCodeResolver.INSTANCE);
   }

   /**
    * The first call creates the adapter with the support FragmentManager, and later calls return
    * that same instance.
    */
   public final OnBoardingPagerAdapter getPagerAdapter() {
      return (OnBoardingPagerAdapter)this.pagerAdapterLazy.getValue();
   }

   private final void addPageDots(int count) {
      int index = 0;

      // Only dot 0 starts active, which matches the pager showing page 0 first. The -2 values are
      // WRAP_CONTENT, and the margins of 8 are in pixels.
      for(int total = count; index < total; ++index) {
         ImageView dot = new ImageView((Context)this);
         dot.setImageDrawable(ContextCompat.getDrawable((Context)this, index == 0 ? R.drawable.dot_active : R.drawable.dot_inactive));
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
         params.setMargins(8, 0, 8, 0);
         dot.setId(View.generateViewId());
         ((LinearLayout)this._$_findCachedViewById(ViewIds.boarding_dots_container)).addView((View)dot, (android.view.ViewGroup.LayoutParams)params);
         this.dotViews.add(dot);
      }

   }

   @Override
   public void onBackPressed() {
      // Back does not step to the previous page. It ends onboarding the same way the skip button
      // does.
      this.finishOnboarding();
   }

   private final void finishOnboarding() {
      // Saves the current onboarding version into preferences before the session state is reset.
      AppSettings.setOnBoardingVersion(AppSettings.getPreferences(this), ContextUtils.getOnBoardingVersion(this));
      SessionStateHolder.Companion.reset();
      // Result code 100 is what the launching activity receives for both back and skip.
      this.setResult(100);
      this.finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_on_boarding);
      // The content view must already be set, because populateFromIntent looks up views by id.
      this.populateFromIntent();
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   @Override
   public void onPageSelected(int position) {
      Iterator iterator = this.dotViews.iterator();

      // The index advances alongside the iterator. For example, position 2 with four dots marks
      // dot 2 active and dots 0, 1 and 3 inactive.
      for(int index = 0; iterator.hasNext(); ++index) {
         ((ImageView)iterator.next()).setImageResource(index != position ? R.drawable.dot_inactive : R.drawable.dot_active);
      }

   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   private final void populateFromIntent() {
      Intent intent = this.getIntent();
      Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
      Bundle extras = intent.getExtras();
      Object parcelable;
      // A missing extra, or one that is not an OnBoardingData, leaves onBoardingData null, and the
      // button and title setup below is then skipped.
      if (extras != null) {
         parcelable = extras.getParcelable("ON_BOARDING_ACTIVITY_DATA");
      } else {
         parcelable = null;
      }

      if (parcelable instanceof OnBoardingData) {
         parcelable = (OnBoardingData)parcelable;
      } else {
         parcelable = null;
      }

      OnBoardingData onBoardingData = (OnBoardingData)parcelable;
      intent = this.getIntent();
      Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
      extras = intent.getExtras();
      ArrayList pages;
      if (extras != null) {
         pages = extras.getParcelableArrayList("ON_BOARDING_FRAGMENT_DATA");
      } else {
         pages = null;
      }

      // The page list is required. Without it, throwNpe raises a NullPointerException and onCreate
      // fails.
      if (pages == null) {
         Intrinsics.throwNpe();
      }

      Iterator iterator = pages.iterator();

      while(iterator.hasNext()) {
         OnBoardingPageData page = (OnBoardingPageData)iterator.next();
         this.getPagerAdapter().addFragment(OnBoardingFragment.Companion.newInstance(page.getImage(), page.getTitle(), page.getDescription()));
      }

      // One dot is created per page, so the dot count always equals the fragment count.
      this.addPageDots(pages.size());
      if (onBoardingData != null) {
         Button button;
         // An empty first-button text hides that button, although its text is still set to the
         // empty string further down.
         if (onBoardingData.getFirstButtonText().length() == 0) {
            NorvanoAppButton firstButton = (NorvanoAppButton)this._$_findCachedViewById(ViewIds.btn_boarding_one);
            Intrinsics.checkExpressionValueIsNotNull(firstButton, "btn_boarding_one");
            VisibilityUtils.hide((View)firstButton);
         }

         boolean secondTextEmpty;
         if (onBoardingData.getSecondButtonText().length() != 0) {
            secondTextEmpty = false;
         } else {
            secondTextEmpty = true;
         }

         // The same rule applies to the second button: it is hidden when its text is empty.
         if (secondTextEmpty) {
            button = (Button)((NorvanoAppButton)this._$_findCachedViewById(ViewIds.btn_boarding_two));
            Intrinsics.checkExpressionValueIsNotNull(button, "btn_boarding_two");
            VisibilityUtils.hide((View)button);
         }

         button = (Button)((NorvanoAppButton)this._$_findCachedViewById(ViewIds.btn_boarding_one));
         Intrinsics.checkExpressionValueIsNotNull(button, "btn_boarding_one");
         button.setText((CharSequence)onBoardingData.getFirstButtonText());
         button = (Button)((NorvanoAppButton)this._$_findCachedViewById(ViewIds.btn_boarding_two));
         Intrinsics.checkExpressionValueIsNotNull(button, "btn_boarding_two");
         button.setText((CharSequence)onBoardingData.getSecondButtonText());
         TextView titleView = (TextView)((AutoSizeTextView)this._$_findCachedViewById(ViewIds.tv_on_boarding_title));
         Intrinsics.checkExpressionValueIsNotNull(titleView, "tv_on_boarding_title");
         titleView.setText(onBoardingData.getTitle());
      }

      // The skip listener is attached even when onBoardingData was null or the button was hidden.
      NorvanoAppButton skipButton = (NorvanoAppButton)this._$_findCachedViewById(ViewIds.btn_boarding_two);
      skipButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            OnBoardingActivity.skipOnBoarding(OnBoardingActivity.this);
         }
      }));
      ViewPager pager = (ViewPager)this._$_findCachedViewById(ViewIds.boarding_container);
      // The listener is registered before the adapter is set, and the adapter is set only after
      // every fragment has been added.
      pager.addOnPageChangeListener((ViewPager.OnPageChangeListener)this);
      pager = (ViewPager)this._$_findCachedViewById(ViewIds.boarding_container);
      Intrinsics.checkExpressionValueIsNotNull(pager, "boarding_container");
      pager.setAdapter((PagerAdapter)this.getPagerAdapter());
   }

   // Caches findViewById lookups by view id.
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(id);
      View view;
      if (cached == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      } else {
         view = cached;
      }

      return view;
   }

   public OnBoardingActivity() {
      // The adapter is not built here. It is built on first getPagerAdapter call, which happens
      // after onCreate.
      this.pagerAdapterLazy = LazyKt.lazy((Function0)(new Function0<OnBoardingPagerAdapter>() {
         @Override
         public final OnBoardingPagerAdapter invoke() {
            OnBoardingActivity activity = OnBoardingActivity.this;
            FragmentActivity fragmentActivity = (FragmentActivity)activity;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "supportFragmentManager");
            return new OnBoardingPagerAdapter(fragmentActivity, fragmentManager);
         }
      }));
      this.dotViews = new ArrayList<>();
   }

   public static final class OnBoardingLauncher {
      /**
       * The first call runs RequestCodeResolver through the lazy holder, and later calls reuse the
       * resulting Integer.
       */
      public final int getRequestCode() {
         Lazy lazy = OnBoardingActivity.requestCodeLazy;
         OnBoardingActivity.OnBoardingLauncher companion = OnBoardingActivity.launcher;
         return ((Number)lazy.getValue()).intValue();
      }

      /**
       * The extra keys must match the ones populateFromIntent reads. The list is copied into an
       * ArrayList because putParcelableArrayListExtra only accepts ArrayList.
       */
      public final Intent createIntent(Context context, OnBoardingData onboardingData, List<OnBoardingPageData> fragmentDataList) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(onboardingData, "onboardingData");
         Intrinsics.checkParameterIsNotNull(fragmentDataList, "fragmentDataList");
         Intent intent = new Intent(context, OnBoardingActivity.class);
         intent.putExtra("ON_BOARDING_ACTIVITY_DATA", (Parcelable)onboardingData);
         intent.putParcelableArrayListExtra("ON_BOARDING_FRAGMENT_DATA", new ArrayList((Collection)fragmentDataList));
         return intent;
      }

      private OnBoardingLauncher() {
      }

      /**
       * Public entry used by the static initializer to create the single launcher.
       */
      public OnBoardingLauncher(DefaultConstructorMarker marker) {
         this();
      }
   }
}
