package joblist;

import com.ixrozo.norvano.ui.workOrder.jobList.JobsListActivity;

/**
 * Injects the jobs screen of a work order; the activity component implements it.
 */
public interface JobsListInjector {
  void inject(JobsListActivity activity);
}
