/*
 * Wraps the app's single job queue and maps each job's own Priority to a numeric priority in that
 * queue.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.di.DependencyInjector;
import com.veltaren.android.UdemyApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JobExecuter {

    final JobManager jobManager;

    @Inject
    public JobExecuter(final UdemyApplication application) {
        jobManager = new JobManager(application, new Configuration.Builder(application)
                .injector(new DependencyInjector() {
                    @Override
                    public void inject(BaseJob job) {
                        // Every job is injected from the application graph, so each queued job
                        // class must appear in the module's injects list.
                        application.inject(job);
                    }
                }).build());
    }

    /**
     * USER_FACING (ordinal 0) becomes priority 0 and SYNC (ordinal 1) becomes -1, so user-facing
     * jobs run first; the returned id is what getJobStatus takes.
     */
    public long addJob(UdemyBaseJob job) {
        // The queue runs higher numbers first.
        return jobManager.addJob(-job.getPriority().ordinal(), job);
    }
}
