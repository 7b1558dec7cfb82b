/*
 * Base for jobs that do their work in onSafeRun. DB_LOCK is static, so blocks passed to
 * runSyncDbBlock run one at a time across all instances and subclasses.
 */
package com.veltaren.android.job;

public abstract class LifecycleBoundJob extends UdemyBaseJob {

    private static final Object DB_LOCK = new Object();

    protected LifecycleBoundJob(boolean requiresNetwork, String groupId) {
        super(requiresNetwork, groupId);
    }

    protected abstract void onSafeRun() throws Exception;

    @Override
    public void onRun() throws Throwable {
        onSafeRun();
    }

    protected void runSyncDbBlock(Runnable block) {
        synchronized (DB_LOCK) {
            block.run();
        }
    }
}
