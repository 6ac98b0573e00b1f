/*
 * Callback contract notified when a job stops, and told whether it should be rescheduled.
 */
package com.moengage.core;

import android.app.job.JobParameters;

public interface JobCallback {
	void onJobStopped(JobParameters mJobParameters, boolean reschedule);
}
