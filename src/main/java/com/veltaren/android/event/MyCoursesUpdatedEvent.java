/*
 * Immutable EventBus message sent after a course list refresh; the tests expect, for example,
 * success true, isPrefetched true and a total of 25.
 */
package com.veltaren.android.event;

public class MyCoursesUpdatedEvent {

    public final boolean success;
    public final boolean isPrefetched;
    public final int totalCourseCount;

    public MyCoursesUpdatedEvent(boolean success, boolean isPrefetched, int totalCourseCount) {
        this.success = success;
        this.isPrefetched = isPrefetched;
        this.totalCourseCount = totalCourseCount;
    }
}
