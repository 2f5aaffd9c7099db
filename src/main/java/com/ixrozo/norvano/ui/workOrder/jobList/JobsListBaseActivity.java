package com.ixrozo.norvano.ui.workOrder.jobList;

import com.ixrozo.norvano.SpotlightActivity;

import dagger.hilt.internal.UnsafeCasts;
import joblist.JobsListInjector;

/**
 * The jobs screen's base: the activity component injects it as a JobsListActivity.
 */
public abstract class JobsListBaseActivity extends SpotlightActivity {
  private boolean injected = false;

  @Override
  protected void inject() {
    // The flag keeps injection to one run per activity instance.
    if (!injected) {
      injected = true;
      ((JobsListInjector) generatedComponent()).inject(UnsafeCasts.<JobsListActivity>unsafeCast(this));
    }
  }
}
