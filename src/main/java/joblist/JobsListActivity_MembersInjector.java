package joblist;

import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity;
import featureflags.FeatureFlagRepository;

/**
 * Sets the jobs screen's injected fields.
 */
public final class JobsListActivity_MembersInjector {
  private JobsListActivity_MembersInjector() {
  }

  public static void injectFeatureFlagRepository(JobsListActivity instance, FeatureFlagRepository featureFlagRepository) {
    instance.featureFlagRepository = featureFlagRepository;
  }
}
