/*
 * A singleton Function0 that supplies OnBoardingActivity's request code. It reads the
 * OnboardingRequestCode integer resource from the App instance and returns -1 when no Resources
 * are available. invoke boxes the int, and getRequestCode unboxes it through Number.
 */
package com.ixrozo.norvano.activity;

import android.content.res.Resources;

import com.ixrozo.norvano.App;
import com.ixrozo.norvano.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RequestCodeResolver extends Lambda implements Function0 {
   public static final RequestCodeResolver INSTANCE = new RequestCodeResolver();

   RequestCodeResolver() {
      super(0);
   }

   public final int resolveRequestCode() {
      Resources resources = App.Companion.getInstance().getResources();
      return resources != null ? resources.getInteger(R.integer.OnboardingRequestCode) : -1;
   }

   @Override
   public Object invoke() {
      return this.resolveRequestCode();
   }
}
