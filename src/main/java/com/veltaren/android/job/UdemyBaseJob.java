/*
 * Base for the app's queued jobs: each job declares a Priority, which JobExecuter turns into queue
 * order, and subclasses use the 405 test to decide whether to retry.
 */
package com.veltaren.android.job;

import com.path.android.jobqueue.BaseJob;

import retrofit.RetrofitError;

public abstract class UdemyBaseJob extends BaseJob {

    public enum Priority {
        USER_FACING, SYNC
    }

    protected UdemyBaseJob(boolean requiresNetwork) {
        super(requiresNetwork);
    }

    protected UdemyBaseJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    public abstract Priority getPriority();

    /**
     * False for errors that carry no response, such as a failed connection.
     */
    protected boolean isNotAuth405Exception(Throwable throwable) {
        return throwable instanceof RetrofitError && ((RetrofitError) throwable).getResponse() != null
                && ((RetrofitError) throwable).getResponse().getStatus() == 405;
    }
}
