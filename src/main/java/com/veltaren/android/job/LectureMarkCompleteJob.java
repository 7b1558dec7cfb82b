/*
 * Queued job that reports to the server whether a lecture is complete. It runs at SYNC priority,
 * waits for a network connection and retries every failure except a 405 response. Its API client
 * is injected when the job is queued.
 */
package com.veltaren.android.job;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.Lecture;

import javax.inject.Inject;

public class LectureMarkCompleteJob extends UdemyBaseJob {

    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;

    private final Lecture lecture;
    private final boolean complete;

    public LectureMarkCompleteJob(Lecture lecture, boolean complete) {
        super(true);
        this.lecture = lecture;
        this.complete = complete;
    }

    @Override
    public Priority getPriority() {
        return Priority.SYNC;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        udemyApi.markLectureComplete(lecture.getId(), complete);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A network error has no response, so it is retried as well.
        return !isNotAuth405Exception(throwable);
    }
}
