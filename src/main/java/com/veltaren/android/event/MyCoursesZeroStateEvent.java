/*
 * EventBus message with no data; the tests expect it when the user has no courses.
 */
package com.veltaren.android.event;

public class MyCoursesZeroStateEvent {
}
