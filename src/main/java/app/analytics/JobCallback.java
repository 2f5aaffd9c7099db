package app.analytics;

import android.app.job.JobParameters;
import android.content.Intent;

/**
 * Callbacks for scheduled jobs.
 */
public interface JobCallback {

  /**
   * Callback when a job has completed.
   *
   * @param jobParameters The job parameters passed from the Android job scheduler.
   * @param needsReschedule Whether or not the job needs to be rescheduled.
   */
  void onJobComplete(JobParameters jobParameters, boolean needsReschedule);

  /**
   * Returns whether the job with the given ID is supported.
   *
   * @param jobId The job identifier.
   */
  boolean isJobSupported(int jobId);

  /**
   * Handles an intent.
   *
   * @param intent The intent to handle.
   */
  void handleIntent(Intent intent);
}
